package com.dranotia.mse.lpm.domain.api.v1.client;

/**
 * Status reported back for a job, such as "PENDING", "SUCCESS" or "FAILED", with a text that
 * describes it.
 */
public class JobStatusMessage {

    public String status;

    public String errorMessage;
}
