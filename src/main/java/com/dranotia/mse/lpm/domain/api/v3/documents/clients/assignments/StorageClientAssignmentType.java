/*
 * Lists the kinds of storage client assignment, each tied to the camel-case string that Jackson
 * writes for it through getName.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.clients.assignments;

import com.fasterxml.jackson.annotation.JsonValue;

public enum StorageClientAssignmentType {
    PERSONAL("personal"),
    GROUP("group"),
    COST_CENTER("costCenter"),
    DEPARTMENT("department"),
    ORGANIZATION("organization");

    private final String name;

    @JsonValue
    public String getName() {
        return name;
    }

    StorageClientAssignmentType(String name) {
        this.name = name;
    }

    /**
     * Matches value against the wire names ignoring case, so "COSTCENTER" yields COST_CENTER. Null
     * or unknown input throws IllegalArgumentException rather than returning null.
     */
    public static StorageClientAssignmentType getTypeName(String value) {
        for (StorageClientAssignmentType type : StorageClientAssignmentType.values()) {
            if (type.getName().equalsIgnoreCase(value)) {
                return type;
            }
        }
        throw new java.lang.IllegalArgumentException("Unknown assignment type: " + String.valueOf(value));
    }
}
