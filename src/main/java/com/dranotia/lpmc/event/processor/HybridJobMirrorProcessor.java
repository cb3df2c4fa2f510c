/*
 * In the Hybrid profile, sends each submitted job ticket to mirror storage together with the
 * current state of this workstation. getStorageClientDetails fills the injected StorageClient with
 * the local IP address and with the free and total space, in gigabytes, of the volume that holds
 * the job's directory. processEvent passes that client and a one-element ticket list to
 * StorageService.sendToMirror.
 */
package com.dranotia.lpmc.event.processor;

import com.dranotia.lpmc.event.HybridJobSubmissionEvent;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.network.utility.NetUtils;
import com.dranotia.lpmc.universal.commons.storage.service.StorageService;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.StorageClient;

import java.io.File;
import java.util.List;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

/**
 * Processor for mirroring Hybrid job submissions.
 * <p>
 * This class listens for Hybrid job submission events and handles
 * mirroring tasks such as updating the storage client details
 * and sending job information to the storage service.
 */
@Component
@Profile("Hybrid")
public class HybridJobMirrorProcessor extends EventProcessor<HybridJobSubmissionEvent>
{
    /**
     * A binary gigabyte is 1,073,741,824 bytes, so 53,687,091,200 free bytes become 50.0.
     */
    private static final double BYTES_PER_GIGABYTE = 1024.0 * 1024.0 * 1024.0;

    private final StorageService storageService;
    private final StorageClient workstationStorageClient;

    public HybridJobMirrorProcessor(StorageService storageService,
                                    StorageClient workstationStorageClient)
    {
        this.storageService = storageService;
        this.workstationStorageClient = workstationStorageClient;
    }

    @Override
    public void processEvent(HybridJobSubmissionEvent event)
    {
        JobTicket jobTicket = event.getJobTicket();
        storageService.sendToMirror(List.of(jobTicket), getStorageClientDetails(jobTicket));
    }

    private StorageClient getStorageClientDetails(JobTicket jobTicket)
    {
        // The injected client is updated in place and returned, so its fields keep the values from
        // the most recent job between calls.
        StorageClient storageClient = this.workstationStorageClient;
        storageClient.setIpAddress(NetUtils.getInstance().getLocalIpAddress());
        // getFreeSpace and getTotalSpace return 0 when JobPath does not name a partition, for
        // example when it does not exist, which is reported as 0.0.
        File jobPathDir = new File(jobTicket.JobPath);
        storageClient.setFreeDiskSpace(jobPathDir.getFreeSpace() / BYTES_PER_GIGABYTE);
        storageClient.setTotalDiskSpace(jobPathDir.getTotalSpace() / BYTES_PER_GIGABYTE);

        return storageClient;
    }
}
