/*
 * Parses a GET_JOBS response into a list of job names. A successful parse also counts as proof
 * that the server is reachable again, which ends offline mode and triggers an offline accounting
 * sync.
 */
package com.dranotia.lpmc.update.processor;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dranotia.lpmc.service.postcapture.accounting.OfflineJobAccountingHelper;
import com.dranotia.lpmc.universal.commons.printer.PrinterAppDataPersistence;
import com.dranotia.mse.lpm.domain.api.v1.client.JobType;

import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Component;

@Component
public class GetJobsProcessor implements JobProcessor {

    /**
     * Returns null for a null body, and malformed JSON propagates as JsonProcessingException. The
     * offline flag is cleared before the sync, so the next successful poll skips the sync unless
     * something marks the client offline again.
     */
    @Override
    public List<String> processResponse(String responseData, UUID orgId, String user) throws JsonProcessingException {
        List<String> jobListResponse = null;
        if (responseData != null) {
            ObjectMapper mapper = new ObjectMapper();
            jobListResponse = mapper.readValue(responseData, new TypeReference<List<String>>() {
            });

            if (PrinterAppDataPersistence.getInstance().isOfflinePrintEnabled()
                && PrinterAppDataPersistence.getInstance().isLPMCOffline()) {
                PrinterAppDataPersistence.getInstance().setLPMCOffline(false);
                OfflineJobAccountingHelper.syncOfflineAccountingData();
            }
        }
        return jobListResponse;
    }

    @Override
    public JobType getJobType() {
        return JobType.GET_JOBS;
    }
}
