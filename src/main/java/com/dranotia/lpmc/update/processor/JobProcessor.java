/*
 * Contract for a handler of one job type: getJobType names the type, and processResponse turns the
 * raw response body into a result whose type the caller chooses.
 */
package com.dranotia.lpmc.update.processor;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.dranotia.lpmc.universal.commons.network.exception.ServerOfflineException;
import com.dranotia.mse.lpm.domain.api.v1.client.JobType;

import java.util.UUID;

public interface JobProcessor {
    <T> T processResponse(String responseData, UUID orgId, String user) throws JsonProcessingException, ServerOfflineException;

    JobType getJobType();
}
