/*
 * Submits a job in the Hybrid profile by telling the cloud that the document is READY and where
 * its file can be fetched from this machine, then mirrors the file to a storage client.
 * submitJobFile builds a file link and posts it as a bulk metadata update. The link is made from
 * the route's release port, the local IP address, the token's organization and owner, and the
 * document id. A present response triggers the base success handling and the storage-client
 * mirror, and the job is then registered through JobRegistrationProcessor. On any failure the user
 * sees a message, and both the local sent job and the server metadata are deleted.
 */
package com.dranotia.lpmc.service.postcapture.submit;

import com.dranotia.lpmc.event.HybridJobSubmissionEvent;
import com.dranotia.lpmc.event.JobSubmissionEvent;
import com.dranotia.lpmc.event.processor.HybridJobMirrorProcessor;
import com.dranotia.lpmc.event.processor.JobRegistrationProcessor;
import com.dranotia.lpmc.job.HybridJobMetadata;
import com.dranotia.lpmc.job.JobFileLinkBuilder;
import com.dranotia.lpmc.service.network.PrintManagementService;
import com.dranotia.lpmc.service.userapp.UniversalUI;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.network.utility.NetUtils;
import com.dranotia.mse.lpm.domain.api.v3.documents.BulkUpdateResults;
import com.dranotia.mse.lpm.domain.api.v3.documents.Document;
import com.dranotia.mse.lpm.domain.api.v3.documents.DocumentStatus;

import java.io.File;
import java.util.List;
import java.util.Optional;

import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Registered as a bean only when the Hybrid Spring profile is active.
 */
@Service
@Profile("Hybrid")
public class HybridJobSubmissionService extends AbstractJobSubmissionService {
    private final JobRegistrationProcessor jobRegistrationProcessor;
    private final HybridJobMirrorProcessor hybridJobMirrorProcessor;
    private final PrintManagementService printManagementService;

    public HybridJobSubmissionService(final JobRegistrationProcessor jobRegistrationProcessor,
                                      final HybridJobMirrorProcessor hybridJobMirrorProcessor,
                                      final PrintManagementService printManagementService) {
        this.jobRegistrationProcessor = jobRegistrationProcessor;
        this.hybridJobMirrorProcessor = hybridJobMirrorProcessor;
        this.printManagementService = printManagementService;
    }

    @Override
    public void submitJobFile(final JobTicket ticket, final Document document, final RestTemplate restTemplate) {
        final File file = new File(ticket.JobPath);
        // Set by every failure branch, so all cleanup runs once at the end, after the try.
        boolean isFailed = false;

        if (file.exists()) {
            try {
                JobSubmissionEvent submitJobEvent = new JobSubmissionEvent(ticket.Route, ticket.tokenInfo);
                final JobFileLinkBuilder fileLinkBuilder = new JobFileLinkBuilder();
                final String ipAddress = NetUtils.getInstance().getLocalIpAddress();

                // The link names only this one document and asks for status READY.
                fileLinkBuilder.setReleasePort(ticket.Route.ReleasePort)
                                .setIpAddress(ipAddress)
                                .setResourceOwnerOrganizationId(ticket.tokenInfo.resource_owner_organization_id)
                                .setResourceOwnerId(ticket.tokenInfo.resource_owner_id)
                                .setJobIdList(List.of(document.getId().toString()))
                                .setTargetDocumentStatus(DocumentStatus.READY);

                getLogger().info("Sending Hybrid job metadata to cloud, client IPAddress: {}", ipAddress);
                Optional<BulkUpdateResults> response = printManagementService.bulkUpdateDocumentMetadata(ticket, fileLinkBuilder.build());

                // An empty result does not count as a failure: success handling and mirroring are
                // skipped, but the job is still registered and no cleanup runs.
                if (response.isPresent()) {
                    handleJobSubmission(ticket);
                    // Mirroring errors are caught and logged inside submitJobFileToStorageClient,
                    // so they never set isFailed.
                    submitJobFileToStorageClient(ticket);
                }

                getLogger().info("Hybrid Job successfully submitted to cloud.");
                submitJobEvent.setJobTicket(ticket);
                // Registration runs after the cloud update whether or not a response came back; an
                // exception from it is caught below and marks the job failed.
                jobRegistrationProcessor.processEvent(submitJobEvent);
            } catch (HttpClientErrorException e) {
                isFailed = true;
                getLogger().error("Failed fileLink", e);

                final HttpHeaders headers = e.getResponseHeaders();
                Optional.ofNullable(headers).ifPresent(httpHeaders -> httpHeaders.forEach((headerName, values) ->
                        getLogger().error("{} : {}", headerName, values)));
                getLogger().error("ResponseBody: {}", e.getResponseBodyAsString());
            } catch (Exception e) {
                isFailed = true;
                getLogger().error("Failed to submit Hybrid job to cloud.", e);
            }
        } else {
            isFailed = true;
            getLogger().error("Job Path Unavailable");
        }

        if (isFailed) {
            UniversalUI.showMessage(ticket.Metadata.UserName, "job_submission_failed_title",
                    "job_submission_failed_label");
            deleteSentJob(ticket);
            // Uses the document id directly rather than the ticket metadata; an exception from
            // this call is not caught in this method.
            printManagementService.deleteDocumentMetadata(ticket, List.of(document.getId().toString()));
        }
    }

    @Override
    protected void saveMetadataToPost(final JobTicket ticket, final Document document) {
        // The checksum is copied onto the ticket before the base class saves the metadata. The
        // cast throws ClassCastException if JobMetadata is not a HybridJobMetadata.
        ticket.Metadata.checkSum = ((HybridJobMetadata) ticket.JobMetadata).getCheckSum();
        super.saveMetadataToPost(ticket, document);
    }

    /**
     * Failures are only logged, so a job already submitted to the cloud is not rolled back because
     * of a mirror error.
     */
    private void submitJobFileToStorageClient(final JobTicket ticket) {
        try {
            getLogger().info("Sending job to Hybrid Storage Client...");
            final HybridJobSubmissionEvent hybridJobSubmissionEvent = new HybridJobSubmissionEvent(ticket);
            hybridJobMirrorProcessor.processEvent(hybridJobSubmissionEvent);
        } catch (Exception e) {
            getLogger().error("Failed to submit job to hybrid storage client.", e);
        }
    }
}
