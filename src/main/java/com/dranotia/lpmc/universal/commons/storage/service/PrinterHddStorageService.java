/*
 * Mirror storage service for printer-HDD devices: its upload URL is the client's file storage URL
 * unchanged, and deletion comes from the shared base class.
 */
package com.dranotia.lpmc.universal.commons.storage.service;

import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.StorageClient;

import java.util.List;

public class PrinterHddStorageService extends AlternateHybridStorageService {

    public PrinterHddStorageService(WorkloadHandlerService workloadHandlerService) {
        super(workloadHandlerService);
    }

    @Override
    protected String getUrl(StorageClient storageClient, JobTicket jobTicket) {
        // Unlike the edge variant, no document id is added to the URL.
        return storageClient.getFileStorageUrl();
    }

    @Override
    public void uploadFile(List<JobTicket> jobTickets, StorageClient storageClient) {
        // Uploading to the printer HDD is not implemented; nothing is sent.
    }
}
