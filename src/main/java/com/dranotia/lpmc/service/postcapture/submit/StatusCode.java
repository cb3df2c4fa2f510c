/*
 * Lists the outcome codes for a submission; @JsonValue makes Jackson write each one as its
 * lowercase string, so SUCCESS becomes "success".
 */
package com.dranotia.lpmc.service.postcapture.submit;

import com.fasterxml.jackson.annotation.JsonValue;

public enum StatusCode {
    UNKNOWN("unknown"),
    NETWORK_ERROR("network_error"),
    FAILED("failed"),
    SUCCESS("success");

    private final String name;

    StatusCode(final String name) {
        this.name = name;
    }

    @JsonValue
    public String getName() {
        return name;
    }
}
