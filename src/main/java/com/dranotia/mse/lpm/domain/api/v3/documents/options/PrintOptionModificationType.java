/*
 * Enumerates how far a print option may be modified, each serialized by Jackson as its lowercase
 * name, such as "simple".
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.options;

import com.fasterxml.jackson.annotation.JsonValue;

public enum PrintOptionModificationType {
    DISABLED("disabled"),
    SIMPLE("simple"),
    COMPLEX("complex");

    private final String name;

    PrintOptionModificationType(String name) {
        this.name = name;
    }

    @JsonValue
    public String getName() {
        return name;
    }
}
