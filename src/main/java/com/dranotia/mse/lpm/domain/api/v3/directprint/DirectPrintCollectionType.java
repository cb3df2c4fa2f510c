/*
 * Names the two collection kinds a direct print definition can be assigned to, serialized as the
 * same lowercase plural names used by DirectPrintAssignmentType.
 */
package com.dranotia.mse.lpm.domain.api.v3.directprint;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

import lombok.Getter;

@Getter
public enum DirectPrintCollectionType {
    DEPARTMENT("departments"),
    COST_CENTER("costcenters");

    private final String name;

    DirectPrintCollectionType(String name) {
        this.name = name;
    }

    @JsonValue
    public String getName() {
        return name;
    }

    /**
     * Case-sensitive lookup by wire name that returns null rather than throwing when nothing
     * matches, so callers must check the result; get("departments") yields DEPARTMENT.
     */
    public static DirectPrintCollectionType get(String  name) {
        return Arrays.stream(DirectPrintCollectionType.values())
                .filter(directPrintCollectionType -> directPrintCollectionType.name.equals(name))
                .findFirst()
                .orElse(null);
    }
}
