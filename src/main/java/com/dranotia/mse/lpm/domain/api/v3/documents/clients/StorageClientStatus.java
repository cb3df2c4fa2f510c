/*
 * Lists the lifecycle and disk-capacity states of a storage client; each constant serializes to
 * JSON as a string identical to its constant name.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.clients;

import com.fasterxml.jackson.annotation.JsonValue;

public enum StorageClientStatus {
    ENABLED("ENABLED"),
    INACTIVE("INACTIVE"),
    DISABLED("DISABLED"),
    DELETED("DELETED"),
    OUT_OF_USABLE_DISK_SPACE("OUT_OF_USABLE_DISK_SPACE");

    private final String name;

    private StorageClientStatus(String name) {
        this.name = name;
    }
    
    @JsonValue
    public String getName() {
        return name;
    }

}
