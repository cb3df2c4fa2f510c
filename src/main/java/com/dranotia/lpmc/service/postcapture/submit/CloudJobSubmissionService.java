/*
 * Uploads a job's content to the cloud after the base class has posted its metadata. The base
 * class's submitJob calls submitJobFile with the returned Document and the RestTemplate it chose.
 * The stored file is decrypted on the fly into a streaming PUT to the document's file link. The
 * outcome is shown to the user, and the local job file and its .json file are deleted whatever
 * happens.
 */
package com.dranotia.lpmc.service.postcapture.submit;

import com.dranotia.lpmc.service.userapp.UniversalUI;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.network.crypto.EncryptedFileHandler;
import com.dranotia.lpmc.universal.commons.network.crypto.LocalKeys;
import com.dranotia.mse.lpm.domain.api.v3.documents.Document;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.StreamingHttpOutputMessage;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestTemplate;

/**
 * <pre>
 * Submits jobs to the cloud.
 *
 */
@Service
@Profile("Cloud")
public class CloudJobSubmissionService extends AbstractJobSubmissionService
{
    /**
     * Both early returns below still pass through the finally block, so the job and its metadata
     * file are deleted even when nothing is sent.
     */
    @Override
    public void submitJobFile(JobTicket ticket, Document doc, RestTemplate restTemplate)
    {
        try
        {
            // The base class checked this before posting metadata; checking again catches a file
            // removed in between.
            if (!new File(ticket.JobPath).exists())
            {
                getLogger().info("Job File does not exist");
                return;
            }

            // The PUT target comes only from the Document returned by the metadata call; without
            // it no upload is attempted.
            String fileLink = doc.getFileLink();
            if (fileLink == null || fileLink.isEmpty())
            {
                getLogger().info("Filelink is null.");
                return;
            }

            getLogger().info("Sending job to cloud by streaming ...");

            // Unescape XML-encoded ampersands in the link
            fileLink = fileLink.replace("&amp;", "&");

            // Carries Content-Length from the document's job size, an octet-stream content type
            // and every required header the server returned.
            HttpHeaders headers = constructSubmitJobHeaders(doc);

            // Create a RequestCallback to set the headers and body
            RequestCallback requestCallback = request ->
            {
                // Set the headers
                for (Map.Entry<String, List<String>> header : headers.entrySet())
                {
                    // Only the first value of each header is copied, so a header with several
                    // values keeps just one.
                    request.getHeaders().add(header.getKey(), header.getValue().getFirst());
                }

                // Write the file content to the request's body
                ((StreamingHttpOutputMessage)request).setBody(
                        outputStream -> {
                            // Decrypts the stored job straight into the request body, so no
                            // plaintext copy is written to disk. The cast needs a request factory
                            // whose requests support streaming; otherwise the ClassCastException
                            // lands in the generic catch below.
                            EncryptedFileHandler.decrypt(ticket.JobPath, outputStream, LocalKeys.getInstance());
                        }
                );
            };

            ResponseExtractor<Void> responseExtractor = response ->
            {
                // Custom logic for handling the response
                getLogger().info("Response code: {}", response.getStatusCode());

                // Only 200 and 201 count as success. handleJobSubmission then syncs offline
                // accounting if the client was marked offline, and shows the success notification.
                if (response.getStatusCode() == HttpStatus.OK || response.getStatusCode() == HttpStatus.CREATED)
                {
                    getLogger().info("Job successfully submitted to cloud.");
                    // Perform post job submission actions
                    handleJobSubmission(ticket);
                }
                else
                {
                    getLogger().info("Failed to submit job to cloud - StatusCode: {}", response.getStatusCode());
                    // Notify user
                    UniversalUI.showMessage(ticket.Metadata.UserName, "job_submission_failed_title", "job_submission_failed_label");
                }
                return null;
            };

            // Perform the execution of job submission
            restTemplate.execute(new URI(fileLink), HttpMethod.PUT, requestCallback, responseExtractor);
        }
        catch (OutOfMemoryError e)
        {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to reach
            // the user notification.
            getLogger().error("Failed to submit job: Out of memory", e);

            UniversalUI.showMessage(ticket.Metadata.UserName, "job_submission_failed_title", "job_submission_failed_label");
        }
        catch (Exception e)
        {
            getLogger().error("Failed to submit job to cloud.", e);
            // Notify user
            UniversalUI.showMessage(ticket.Metadata.UserName, "job_submission_failed_title", "job_submission_failed_label");
        }
        finally
        {
            // Runs on success, failure and early return alike, so after this call the job file is
            // gone whether or not the upload worked.
            deleteSentJob(ticket);
        }
    }
}
