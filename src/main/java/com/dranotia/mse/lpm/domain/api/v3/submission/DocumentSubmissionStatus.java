/*
 * Lists the states of a document submission; @JsonValue makes JSON use the lowercase string, so
 * COMPLETE appears as "complete".
 */
package com.dranotia.mse.lpm.domain.api.v3.submission;

import com.fasterxml.jackson.annotation.JsonValue;

public enum DocumentSubmissionStatus {
    PROCESSING("processing"),
    FAILED("failed"),
    COMPLETE("complete");

    private final String name;

    DocumentSubmissionStatus(String name) {
        this.name = name;
    }

    @JsonValue
    public String getName() {
        return name;
    }
}
