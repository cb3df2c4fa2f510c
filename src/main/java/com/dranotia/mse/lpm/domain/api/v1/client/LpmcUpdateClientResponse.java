package com.dranotia.mse.lpm.domain.api.v1.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.UUID;

import lombok.ToString;

/**
 * The UPDATE_CLIENT job. Unknown JSON properties are skipped when reading.
 */
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class LpmcUpdateClientResponse {

    /**
     * The job id, which the status acknowledgement is sent for.
     */
    public UUID id;

    public String requestedVersionPackageLink;

    public String currentVersionPackageLink;

    public String lpmcVersion;

    /**
     * Boxed, so a missing value stays null and counts as no update requested.
     */
    public Boolean updateRequested;

    /**
     * Primitive, so a missing value reads as false.
     */
    public boolean updateDeadlineExceeded;
}
