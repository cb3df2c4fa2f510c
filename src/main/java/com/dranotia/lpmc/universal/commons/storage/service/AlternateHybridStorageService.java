/*
 * Pushes job files to a mirror storage device and deletes documents from one over HTTP, as a
 * shared base for device-specific services. Subclasses supply the upload URL and the upload
 * itself. The base supplies deletion by document id and the failure path. On failure it reports to
 * the workload handler and, if that answers with another device, calls the subclass's uploadFile
 * again for that one ticket. A failed upload can therefore lead to a chain of report-and-retry
 * rounds, one for each device the workload handler returns.
 */
package com.dranotia.lpmc.universal.commons.storage.service;

import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.network.proxy.RestTemplateFactory;
import com.dranotia.lpmc.universal.commons.storage.service.exception.LpmHybridStorageClientException;
import com.dranotia.lpmc.universal.commons.storage.service.exception.WorkloadHandlerServiceException;
import com.dranotia.mse.lpm.domain.api.v1.client.JobErrorMessage;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.StorageClient;

import java.text.MessageFormat;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

abstract class AlternateHybridStorageService {
    WorkloadHandlerService workloadHandlerService;
    private final Logger logger = LoggerFactory.getLogger(AlternateHybridStorageService.class);
    protected AlternateHybridStorageService(WorkloadHandlerService workloadHandlerService) {
        this.workloadHandlerService = workloadHandlerService;
    }

    /**
     * Each subclass builds the URL it posts one ticket to; the edge variant appends the document
     * id, the printer-HDD variant does not.
     */
    abstract String getUrl(StorageClient storageClient, JobTicket jobTicket);
    abstract void uploadFile(List<JobTicket> jobTickets, StorageClient storageClient);
    /**
     * All given ids go in one DELETE as a JSON array body, sent to the client's file storage URL
     * rather than to a URL per document, and authenticated with the caller's bearer token.
     */
    protected void deleteFile(List<UUID> documentIds, StorageClient storageClient, String token)
            throws LpmHybridStorageClientException {
        HttpHeaders header = new HttpHeaders();
        header.setAccept(List.of(MediaType.APPLICATION_JSON));
        header.setContentType(MediaType.APPLICATION_JSON);
        header.setBearerAuth(token);
        deleteUsingRestTemplate(documentIds, storageClient, header);
    }

    protected void sendErrorInfoToCloud(ResponseEntity<String> response, StorageClient storageClient, String url, JobTicket jobTicket)
            throws WorkloadHandlerServiceException {
        String message =
                MessageFormat.format("Unable to Store Hybrid Job in {0} due to {1}. Url: {2}",
                        storageClient.getDeviceId(), response.getBody(), url);
        // The status code is taken from the failed response, so the workload handler sees, for
        // example, 507 when the device reported insufficient storage.
        JobErrorMessage jobErrorMessage = new JobErrorMessage(message, response.getStatusCode().value(), storageClient);
        logger.error(jobErrorMessage.getMessage());
        // An empty result ends the attempt; a returned device gets the same single ticket through
        // the subclass's uploadFile.
        workloadHandlerService.sendErrorInfoToWorkloadHandler(jobErrorMessage, jobTicket, storageClient.getDeviceId())
                .ifPresent(mirrorDevice -> uploadFile(List.of(jobTicket), mirrorDevice));
    }
    private void deleteUsingRestTemplate(List<UUID> documentIds, StorageClient storageClient, HttpHeaders header) throws LpmHybridStorageClientException {
        logger.debug("Sending Delete Requests for {} to {}", documentIds, storageClient.getDeviceId());
        try {
            HttpEntity<List<UUID>> request = new HttpEntity<>(documentIds, header);
            RestTemplate rest = RestTemplateFactory.getInstance().getNoopRestTemplate();
            // No response body is read; success is any non-error status.
            rest.exchange(storageClient.getFileStorageUrl(), HttpMethod.DELETE, request, void.class);
        }
        catch (HttpServerErrorException | HttpClientErrorException e) {
            // Only 4xx and 5xx responses are wrapped; other rest client failures, such as I/O
            // errors, pass through as they are.
            throw new LpmHybridStorageClientException("Unable to delete file resource", e);
        }
    }
}
