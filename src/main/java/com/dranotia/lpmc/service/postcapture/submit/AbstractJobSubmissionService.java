package com.dranotia.lpmc.service.postcapture.submit;

import com.dranotia.lpmc.service.postcapture.accounting.OfflineJobAccountingHelper;
import com.dranotia.lpmc.service.proxy.JobRestTemplateFactory;
import com.dranotia.lpmc.service.userapp.UniversalUI;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.network.exception.ServerOfflineException;
import com.dranotia.lpmc.universal.commons.printer.PrinterAppDataPersistence;
import com.dranotia.mse.lpm.domain.api.v3.documents.Document;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

/**
 * <pre>
 * <code>AbstractJobSubmissionService</code> class implementing postcapture functionality.
 *
 * A job submission service handles job submission to various destinations,
 * such as cloud, or direct print. This class is subclassed by:
 * <p><code>CloudJobSubmissionService</code></p>
 *
 */
public abstract class AbstractJobSubmissionService
{
    /**
     * Message property keys
     */
    private static final String JOB_SUBMISSION_SUCCESSFUL_TEXT = "job_submission_successful_text";
    private static final String JOB_SUBMISSION_SUCCESS_TITLE = "job_submission_success_title";

    /**
     * Logger object
     */
    private final Logger logger = LogManager.getLogger(AbstractJobSubmissionService.class);

    /**
     * Constructor for subclasses
     */
    protected AbstractJobSubmissionService()
    {
    }

    /**
     * Core job submission method
     *
     * @throws ServerOfflineException If the server is offline
     * @param ticket The JobTicket to submit
     */
    public void submitJob(JobTicket ticket) throws ServerOfflineException
    {
        // A null ticket is only logged: there is no path to delete and no user to notify.
        if (ticket == null)
        {
            logger.error("submitJob: Job Ticket is null.");
            return;
        }

        File file = new File(ticket.JobPath);
        // A missing job file returns without cleanup or a user message, since nothing is left to
        // submit or delete.
        if (!file.exists())
        {
            logger.error("Job Path Unavailable");
            return;
        }
        //choose the right rest client based on the IDP address
        RestTemplate restTemplate = JobRestTemplateFactory.getProxyRestTemplate(ticket.Route.Destination.IDPAddress, ticket);
        //Submit job metadata to cloud and get the required headers and job submission URL from the metadata response
        ResponseEntity<Document> response = submitJobMetadata(ticket, restTemplate);
        // Only the success branch returns early. A null response, a status other than 200/201 or
        // an empty body all fall through to the shared cleanup and notification below.
        if (response != null)
        {
            if (response.getStatusCode() == HttpStatus.CREATED || response.getStatusCode() == HttpStatus.OK)
            {
                Document document = response.getBody();
                if (document != null)
                {
                    //save required headers and docId into metadata file.
                    saveMetadataToPost(ticket, document);
                    //Add necessary headers for job submission the input stream is already in the body part
                    //of the request with job submission URL from the metadata response
                    submitJobFile(ticket, document, restTemplate);
                    // Returning here skips the deletion below. From this point submitJobFile owns
                    // the job file and its .json sidecar.
                    return;
                }
                else
                {
                    logger.error("Invalid response body");
                }
            }
            else
            {
                logger.error("Invalid Response Code: {}", response.getStatusCode());
            }
        }

        // Reached only when the metadata step failed. A ServerOfflineException from
        // submitJobMetadata propagates past this point, so in that case the job file is kept
        // rather than deleted.
        logger.error("Failed to submit metadata to cloud");
        deleteSentJob(ticket);
        // Notify user
        UniversalUI.showMessage(ticket.Metadata.UserName, "job_submission_failed_title", "job_submission_failed_label");
    }

    /**
     * Submit job metadata to the cloud (or intermediate server)
     *
     * @param ticket The JobTicket from which to extract metadata
     * @param restTemplate The RestTemplate to use to send the data
     * @return ResponseEntity object
     */
    private ResponseEntity<Document> submitJobMetadata(JobTicket ticket, RestTemplate restTemplate) throws ServerOfflineException
    {
        // Error handling decides whether the job survives. A 4xx is logged and yields null, so the
        // caller deletes the job. A connection failure or 5xx becomes ServerOfflineException, so
        // the job is kept. Any other exception also yields null.
        try
        {
            //build the job submission url based on the passed in organization/user IDs
            String jobSubmissionUrl = ticket.Route.Destination.ServerAddress + "/print-management-service/v3.0/organizations/" + ticket.tokenInfo.resource_owner_organization_id +"/users/" + ticket.tokenInfo.resource_owner_id + "/documents" ;
            logger.info(jobSubmissionUrl);

            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(List.of(MediaType.APPLICATION_JSON));
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set(HttpHeaders.AUTHORIZATION, "Bearer " + ticket.token.access_token);
            String tmpMetadata = ticket.JobMetadata.toString();
            HttpEntity<String> entity = new HttpEntity<>(tmpMetadata, headers);
            return restTemplate.exchange(
                    jobSubmissionUrl,
                    HttpMethod.POST,
                    entity,
                    Document.class
            );
        }
        catch (HttpClientErrorException e)
        {
            logger.error(e);
            HttpHeaders headers = e.getResponseHeaders();
            assert headers != null;
            headers.forEach((headerName, values) -> logger.info("{} : {}", headerName, values));
            logger.info("ResponseBody: {}", e.getResponseBodyAsString());
        }
        catch (ResourceAccessException | HttpServerErrorException e)
        {
            logger.debug("Failed to submit matadata, Server Error: {}", e.getMessage());
            throw new ServerOfflineException();
        } catch (Exception e) {
            logger.error("Failed to submit metadata to cloud.", e);
        }

        return null;
    }

    /**
     * Called only after the metadata POST returned 200/201 with a body and the sidecar was
     * written. Implementations are responsible for deleting the job afterwards.
     */
    public abstract void submitJobFile(JobTicket ticket, Document doc, RestTemplate restTemplate);

    /**
     * Build a HttpHeaders object required for job submission
     *
     * @param document The Document from which to extract metadata
     * @return HttpHeaders object
     */
    protected HttpHeaders constructSubmitJobHeaders(Document document)
    {
        // Content-Length is taken from the size reported in the server's document, not from the
        // local file, so the uploaded stream must produce exactly that many bytes.
        Long jobSize = document.getMetadata().getJobSize();
        HttpHeaders headers = new HttpHeaders();
        headers.setContentLength(jobSize);
        headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        // Server-required headers are added after the defaults. HttpHeaders.add appends, so a
        // duplicate name gains a second value instead of replacing the first.
        Map<String, String> requiredHeadersList = document.getRequiredHeaders();
        if (!requiredHeadersList.isEmpty())
        {
            for (Map.Entry<String, String> header : requiredHeadersList.entrySet())
            {
                headers.add(header.getKey(), header.getValue());
            }
        }
        return headers;
    }

    /**
     * Delete the job and its accompany metadata.json file
     * @param ticket The JobTicket of job to delete.
     */
    protected void deleteSentJob(JobTicket ticket)
    {
        logger.info("Deleting jobFile {}", ticket.JobPath);
        try {
            // deleteIfExists makes a repeated or partial cleanup harmless. The sidecar name must
            // stay JobPath + ".json" to match saveMetadataToPost.
            Files.deleteIfExists(Path.of(ticket.JobPath));
            // delete metadata json file too.
            Files.deleteIfExists(Path.of(ticket.JobPath + ".json"));
        }
        catch (Exception ex) {
            // Deletion failures are only logged, so callers continue as if cleanup succeeded.
            logger.error("Unable to delete job: {} due to: {}", ticket.JobPath, ex.getMessage());
        }
    }

    /**
     * Write out the Document metadata object to file.
     *
     * @param  ticket The JobTicket containing metadata to store
     * @param document The Document containing metadata to store
     */
    protected void saveMetadataToPost(JobTicket ticket, Document document)
    {
        // The sidecar path must match the one deleted in deleteSentJob. For example, job
        // "/spool/a" gets "/spool/a.json".
        String metadataFilePath = ticket.JobPath + ".json";//save metadata into .json file
        // The ticket metadata is filled in before writing, so the file records the server document
        // id and the owner ids used in the submission URL.
        ticket.Metadata.DocId = document.getId().toString();
        ticket.Metadata.ResourceOwnerId = ticket.tokenInfo.resource_owner_id;
        ticket.Metadata.ResourceOwnerOrganizationId = ticket.tokenInfo.resource_owner_organization_id;
        ticket.Metadata.writeToFile(metadataFilePath);
        logger.debug("saveMetadataToPost --> DocId is {} for {}", ticket.Metadata.DocId, ticket.JobPath);
    }

    /**
     * Get the logger object
     *
     * @return Logger object
     */
    public Logger getLogger()
    {
        return logger;
    }

    /**
     * Perform the post job submission tasks common to all job submission types.
     *
     * @param ticket The JobTicket of the job being submitted
     */
    protected void handleJobSubmission(JobTicket ticket)
    {
        // Check if LPMC was offline
        if (PrinterAppDataPersistence.getInstance().isLPMCOffline() && PrinterAppDataPersistence.getInstance().isOfflinePrintEnabled())
        {
            // Runs only when both the offline flag and offline printing are set. A successful
            // submission means the server is reachable again.
            synchOfflineJobs(ticket, ticket.Metadata.UserName);
        }
        // Always send success notification even if lpmc is offline
        UniversalUI.showSuccessNotification(
                ticket.Metadata.UserName, ticket.JobMetadata.name, getJobSubmissionSuccessTitle(), getJobSubmissionSuccessfulText()
        );
    }

    /**
     * Returns a message property key, not display text. Subclasses may override it to supply other
     * keys.
     */
    protected String getJobSubmissionSuccessfulText()
    {
        return JOB_SUBMISSION_SUCCESSFUL_TEXT;
    }

    protected String getJobSubmissionSuccessTitle()
    {
        return JOB_SUBMISSION_SUCCESS_TITLE;
    }

    /**
     * Synchronize offline accounting jobs.
     *
     * @param jobTicket Completed print job
     * @param username Optional user associated with offline job
     */
    private void synchOfflineJobs(JobTicket jobTicket, String username)
    {
        Settings.DestType destination = jobTicket.Route.Destination.DestinationType;
        // Direct print destinations get no "back online" notification, but the offline accounting
        // sync below still runs for them.
        if (!destination.equals(Settings.DestType.DIRECT_PRINT))
        {
            // No online notification for direct print destinations
            logger.info("Showing online Notification to user.");
            UniversalUI.showOnlineNotification(username, jobTicket.JobMetadata.name);
        }
        logger.info("Offline print is enabled. Syncing offline jobs.");
        // The offline flag is cleared before the sync starts, so only the first successful job
        // after an outage triggers it.
        PrinterAppDataPersistence.getInstance().setLPMCOffline(false);
        OfflineJobAccountingHelper.syncOfflineAccountingData();
    }
}
