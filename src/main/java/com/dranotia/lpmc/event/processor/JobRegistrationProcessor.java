/*
 * Registers or unregisters the current user's local hybrid jobs with the cloud in one bulk update,
 * and is active only under the "Hybrid" profile. processEvent keeps the local jobs owned by the
 * event's resource owner whose file path names the cloud hybrid destination, then takes their
 * document ids and builds a request that sets them to READY. It sends the request through the
 * print management service. Any results go, with the same ticket and job list, straight into the
 * bulk update response processor on the same thread. Exceptions are logged and not rethrown.
 */
package com.dranotia.lpmc.event.processor;

import com.dranotia.lpmc.event.BulkUpdateResponseEvent;
import com.dranotia.lpmc.event.EventType;
import com.dranotia.lpmc.event.JobSubmissionEvent;
import com.dranotia.lpmc.job.JobFileLinkBuilder;
import com.dranotia.lpmc.job.LocalJobManager;
import com.dranotia.lpmc.service.network.PrintManagementService;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;
import com.dranotia.lpmc.universal.commons.network.utility.NetUtils;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.mse.lpm.domain.api.v3.documents.BulkUpdateResults;
import com.dranotia.mse.lpm.domain.api.v3.documents.DocumentStatus;

import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("Hybrid")
public class JobRegistrationProcessor extends EventProcessor<JobSubmissionEvent> {

    private final Logger logger = LogManager.getLogger();
    /**
     * Read once when the bean is built, so a later change to the OS job path is not seen by this
     * processor.
     */
    private final String jobPath = OSUtility.getInstance().getJobPath();

    private final PrintManagementService printManagementService;
    private final BulkUpdateResponseProcessor bulkUpdateResponseProcessor;

    public JobRegistrationProcessor(final PrintManagementService printManagementService,
                                    final BulkUpdateResponseProcessor bulkUpdateResponseProcessor) {
        this.printManagementService = printManagementService;
        this.bulkUpdateResponseProcessor = bulkUpdateResponseProcessor;
    }

    @Override
    public void processEvent(final JobSubmissionEvent jobSubmissionEvent) {
        try {
            var type = jobSubmissionEvent.getType();
            var route = jobSubmissionEvent.getRoute();
            var tokenInfo = jobSubmissionEvent.getTokenInfo();

            // This full list, including jobs without a DocId, is later handed to the response
            // event, so the response processor sees every matched job and not just the ones sent.
            var metadataList = getUserLocalJobs(tokenInfo.resource_owner_id);

            var ticket = jobSubmissionEvent.jobTicket();

            JobFileLinkBuilder body;

            // Shutdown and sleep send an empty link so the jobs get unregistered
            if (type == EventType.SHUTDOWN || type == EventType.SLEEP)
                body = new JobFileLinkBuilder(null);
            else {
                body = new JobFileLinkBuilder();
                body.setIpAddress(NetUtils.getInstance().getLocalIpAddress())
                        .setReleasePort(route.ReleasePort)
                        .setResourceOwnerId(tokenInfo.resource_owner_id)
                        .setResourceOwnerOrganizationId(tokenInfo.resource_owner_organization_id);
            }

            // Jobs whose DocId is null are dropped from the request. For example, three matched
            // jobs where one has no DocId give a two-id list.
            var jobIdList = metadataList
                    .stream()
                    .filter(metadata -> {
                        logger.debug("docId is {} for Job {}", metadata.DocId, metadata.FilePath);
                        return metadata.DocId != null;
                    })
                    .map(i -> i.DocId)
                    .toList();

            // READY is the target status on both paths, so shutdown and sleep differ from
            // registration only in the link the builder was created with.
            body.setJobIdList(jobIdList).setTargetDocumentStatus(DocumentStatus.READY);
            logger.info("Sending bulk update to cloud...");
            Optional<BulkUpdateResults> bulkUpdateResults =
                    printManagementService.bulkUpdateDocumentMetadata(ticket, body.build());

            // An empty result ends the work here, and the response processor is not called.
            if (bulkUpdateResults.isPresent()) {
                logger.info("V3 Hybrid Registration/Un-registration returned: {}", bulkUpdateResults.get());
                var result = new BulkUpdateResponseEvent(bulkUpdateResults.get());
                result.setJobTicket(ticket);
                result.setLocalJobMetadata(metadataList);
                bulkUpdateResponseProcessor.processEvent(result);
            }
        } catch (Exception e) {
            logger.error("Failed to bulk update.", e);
        }
    }

    /**
     * The owner match ignores case, and jobs with a null FilePath are excluded. A job matches only
     * if its path contains the hybrid destination name as a substring.
     */
    private List<LocalJobMetadata> getUserLocalJobs(final String resourceOwnerId) {
        return LocalJobManager.getInstance().getLocalJobs(jobPath)
                .stream()
                .filter(meta -> meta.ResourceOwnerId.equalsIgnoreCase(resourceOwnerId))
                .filter(meta -> meta.FilePath != null && meta.FilePath.toString().contains(Settings.DestType.CLOUD_HYBRID.getName()))
                .toList();
    }

}
