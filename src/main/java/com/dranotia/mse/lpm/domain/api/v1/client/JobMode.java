package com.dranotia.mse.lpm.domain.api.v1.client;

/**
 * Whether a job request was started by the user (MANUAL) or by the regular poll (AUTOMATIC).
 */
public enum JobMode {
    MANUAL,
    AUTOMATIC
}
