package com.dranotia.lpmc.job;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Defines the different types of Jobs Lightweight Print Management Client can process.
 */
public enum JobType {
                     /**
                      * These strings are the same as the mode values set in the job metadata
                      * classes' setupClientInfo.
                      */
                     HYBRID("hybrid"),
                     CLOUD("cloud"),
                     DIRECT("direct");

    private final String name;

    JobType(final String type) {
        this.name = type;
    }

    /**
     * Get the string representation of the {@link JobType}.
     *
     * @return string name of the {@link JobType}
     */
    @JsonValue
    public String getName() {
        return this.name;
    }
}
