/*
 * In the Hybrid profile, asks mirror storage to delete the documents behind a batch of local jobs.
 * processEvent passes the event's ticket and jobs to deleteJobsFromAlternateStorage. That method
 * turns each job into a Document holding its id and checksum and sends the whole list through
 * StorageService with the workstation storage client. BulkUpdateResponseProcessor and
 * HybridJobReleaseProcessor call it directly, one job at a time.
 */
package com.dranotia.lpmc.event.processor;

import com.dranotia.lpmc.event.HybridJobDeleteEvent;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;
import com.dranotia.lpmc.universal.commons.storage.service.StorageService;
import com.dranotia.mse.lpm.domain.api.v3.documents.Document;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.StorageClient;

import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Component
@Profile("Hybrid")
public class HybridJobDeleteProcessor extends EventProcessor<HybridJobDeleteEvent>
{
    private final Logger logger = LogManager.getLogger();

    private final StorageService storageService;
    private final StorageClient workstationStorageClient;

    public HybridJobDeleteProcessor(StorageService storageService,
                                    StorageClient workstationStorageClient)
    {
        this.storageService = storageService;
        this.workstationStorageClient = workstationStorageClient;
    }

    @Override
    public void processEvent(HybridJobDeleteEvent event)
    {
        deleteJobsFromAlternateStorage(event.getTicket(), event.getJobs());
    }

    private void deleteJobsFromAlternateStorage(JobTicket ticket, List<LocalJobMetadata> jobs)
    {
        logger.info("Sending delete job request to Hybrid Storage Client for {}",
                jobs.stream().map(job -> job.DocId).toList());
        try
        {
            List<Document> documentList =
                    jobs.stream().map(job ->
                            {
                                Document document = new Document();
                                // UUID.fromString throws IllegalArgumentException for a DocId that
                                // is not a UUID; the catch below then drops the whole batch, not
                                // just that job.
                                document.setId(UUID.fromString(job.DocId));
                                document.setCheckSum(job.checkSum);
                                return document;
                            }
                    ).toList();
            storageService.deleteDocumentsFromMirrors(ticket, documentList,
                    workstationStorageClient);
        }
        catch (Exception e)
        {
            // Any failure, whether in building the list or in the storage call, is logged and
            // swallowed, so callers never see it and nothing is retried here.
            logger.error("Unable to send Delete Notification to Hybrid Storage Client.", e);
        }
    }
}
