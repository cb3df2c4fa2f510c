package com.dranotia.mse.lpm.domain.api.v1.client;

import com.fasterxml.jackson.annotation.JsonValue;

public enum JobType {
    GET_JOBS("GET_JOBS"),
    GET_CONFIG("GET_CONFIG"),
    UPDATE_CLIENT("UPDATE_CLIENT");

    private final String name;

    JobType(String name) {
        this.name = name;
    }

    /**
     * The JSON value equals the constant name. The GET_JOBS response lists pending jobs by this
     * name, so UPDATE_CLIENT is found there as "UPDATE_CLIENT".
     */
    @JsonValue
    public String getName() {
        return name;
    }
}
