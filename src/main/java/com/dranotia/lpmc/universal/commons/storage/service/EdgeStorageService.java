/*
 * Streams job files to edge storage devices by POSTing each file to a per-document URL;
 * StorageService routes OPTRA, WINDOWS and LINUX devices here. uploadFile builds the headers for
 * each ticket, and streamUsingRestTemplate runs the request with a callback that writes the body
 * straight into the request stream. Any failure becomes a non-OK ResponseEntity rather than an
 * exception. A non-OK result goes to the inherited error reporting, which may pick another device
 * and call uploadFile again. A system property chooses, on each request, whether the body is a
 * decrypted copy of the stored file or the raw file.
 */
package com.dranotia.lpmc.universal.commons.storage.service;

import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.network.crypto.EncryptedFileHandler;
import com.dranotia.lpmc.universal.commons.network.crypto.LocalKeys;
import com.dranotia.lpmc.universal.commons.network.proxy.RestTemplateFactory;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.StorageClient;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.StreamingHttpOutputMessage;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class EdgeStorageService extends AlternateHybridStorageService {
    private final Logger logger = LoggerFactory.getLogger(EdgeStorageService.class);

    public EdgeStorageService(WorkloadHandlerService workloadHandlerService) {
        super(workloadHandlerService);
    }

    @Override
    protected String getUrl(StorageClient storageClient, JobTicket jobTicket) {
        // For example, storage URL "{base}" and DocId "d1" give "{base}/documents/d1"; DocId is
        // appended as is, with no encoding.
        return storageClient.getFileStorageUrl() + "/documents/" + jobTicket.Metadata.DocId;
    }

    @Override
    public void uploadFile(List<JobTicket> jobTickets, StorageClient storageClient) {
        // Tickets are uploaded one at a time in list order; a failure on one is reported and the
        // loop goes on with the next.
        jobTickets.forEach(jobTicket -> {
            String url = getUrl(storageClient, jobTicket);

            HttpHeaders deviceHeaders = new HttpHeaders();
            deviceHeaders.setAccept(List.of(MediaType.APPLICATION_JSON));
            deviceHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
            // Each ticket carries its own access token, so tickets in one batch may authenticate
            // differently.
            deviceHeaders.setBearerAuth(jobTicket.token.access_token);
            // This is the size in bytes of the file at JobPath as it lies on disk; File.length
            // gives 0 if that file does not exist.
            deviceHeaders.set("JobSize", String.valueOf(new File(jobTicket.JobPath).length()));

            ResponseEntity<String> response = streamUsingRestTemplate(jobTicket, deviceHeaders, url);
            if(response.getStatusCode() != HttpStatus.OK) {
                // Report the failure to the workload handler, which may return another mirror to try
                sendErrorInfoToCloud(response, storageClient, url, jobTicket);
            }
        });
    }
    /**
     * Every outcome becomes a status: OK once execute returns, 507 when the server reports
     * insufficient storage, and 500 for any other server error, client error or transport failure.
     * On failure the body holds the exception message.
     */
    private ResponseEntity<String> streamUsingRestTemplate(JobTicket jobTicket, HttpHeaders deviceHeaders, String url) {
        try{
            RestTemplate rest = RestTemplateFactory.getInstance().getNoopRestTemplate();
            RequestCallback requestCallback = prepareRequestCallback(jobTicket, deviceHeaders);
            // The extractor only logs and returns null, since no response body is read; it runs
            // only when the response carries no error status.
            ResponseExtractor<Void> responseExtractor = clientHttpResponse -> {
                logger.info("Document is uploaded to {}", url);
                return null;
            };
            rest.execute(url, HttpMethod.POST, requestCallback, responseExtractor);
            return new ResponseEntity<>("Document is uploaded", HttpStatus.OK);
        }
        catch (HttpServerErrorException ex) {
            if (ex.getStatusCode() == HttpStatus.INSUFFICIENT_STORAGE) {
                return new ResponseEntity<>(ex.getMessage(), HttpStatus.INSUFFICIENT_STORAGE);
            } else {
                return new ResponseEntity<>(ex.getMessage(), HttpStatus.INTERNAL_SERVER_ERROR);
            }
        }
        catch (RestClientException ex) {
            return new ResponseEntity<>(ex.getMessage(), HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Copies the prepared headers into the live request and sets a streaming body, so the file is
     * written to the connection as it is read. The cast requires the rest template's request
     * factory to produce StreamingHttpOutputMessage requests, or it throws ClassCastException.
     */
    private RequestCallback prepareRequestCallback(JobTicket jobTicket, HttpHeaders deviceHeaders) {
        return clientHttpRequest -> {
            for (Map.Entry<String, List<String>> entry : deviceHeaders.entrySet()) {
                // Only the first value of each header is copied; each header set in uploadFile has
                // exactly one value.
                clientHttpRequest.getHeaders().add(entry.getKey(), entry.getValue().getFirst());
            }
            ((StreamingHttpOutputMessage) clientHttpRequest).setBody(outputStream -> {
                // The property defaults to "true", so decryption stays on unless the property
                // holds some other value (case is ignored).
                if (System.getProperty("enable.encrypted.jobs", "true").equalsIgnoreCase("true")) {
                    // Writes a decrypted form of the stored file into the request stream, using
                    // the local key set.
                    EncryptedFileHandler.decryptACopy(jobTicket.JobPath, outputStream, LocalKeys.getInstance());
                }
                else {
                    // The raw file is copied byte for byte, then flushed so all of it reaches the
                    // request before the callback returns.
                    Files.copy(Path.of(jobTicket.JobPath), outputStream);
                    outputStream.flush();
                }
            });
        };
    }
}
