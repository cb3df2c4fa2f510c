/*
 * Enumerates where a print option value came from, each written to JSON as its lowercase string,
 * for example "policy".
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.options;

import com.fasterxml.jackson.annotation.JsonValue;

public enum PrintOptionSource {
    DEFAULT("default"),
    FILE("file"),
    POLICY("policy"),
    API("api");

    private final String name;

    PrintOptionSource(String name) {
        this.name = name;
    }

    @JsonValue
    public String getName() {
        return name;
    }
}
