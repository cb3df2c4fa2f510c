package com.dranotia.mse.lpm.domain.api.v3.policies.values;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Kinds of hybrid storage. The JSON names are the subtype names StorageClient is read by, so
 * PRINTER_HDD is written as "printerHDD".
 */
public enum HybridStorageType {
    WORKSTATION("workstation"),
    OPTRA("optra"),
    WINDOWS("windows"),
    LINUX("linux"),
    PRINTER_HDD("printerHDD");

    private final String name;

    HybridStorageType(String name) {
        this.name = name;
    }

    @JsonValue
    public String getName() {
        return name;
    }
}
