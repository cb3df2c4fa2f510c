/*
 * Lists the three client modes; Jackson writes each constant as its lowercase string from getName
 * instead of the constant identifier.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.clients;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Enumeration of the possible Print Release Client modes.
 */
public enum PrintReleaseClientMode {
    CLOUD("cloud"),
    HYBRID("hybrid"),
    DIRECT("direct");

    private final String name;

    private PrintReleaseClientMode(String name) {
        this.name = name;
    }

    @JsonValue
    public String getName() {
        return name;
    }

}
