package com.dranotia.lpmc.service.network;

import com.dranotia.lpmc.event.HybridJobDeleteEvent;
import com.dranotia.lpmc.event.processor.HybridJobDeleteProcessor;
import com.dranotia.lpmc.job.LocalJobManager;
import com.dranotia.lpmc.job.PageImpl;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;
import com.dranotia.lpmc.universal.commons.network.proxy.RestTemplateFactory;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.mse.lpm.domain.api.v3.accounting.JobAccountingData;
import com.dranotia.mse.lpm.domain.api.v3.documents.BulkUpdateResults;
import com.dranotia.mse.lpm.domain.api.v3.documents.Document;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * REST client for the v3.0 print-management-service. Requests use the route's server address, the
 * token owner's organization and user ids, and the ticket's bearer token.
 */
@Service
public class PrintManagementService {

    private final Logger logger = LogManager.getLogger(PrintManagementService.class);
    /**
     * May be empty. Hybrid job delete events are then never raised.
     */
    private final Optional<HybridJobDeleteProcessor> hybridJobDeleteProcessor;

    public PrintManagementService(final Optional<HybridJobDeleteProcessor> hybridJobDeleteProcessor) {
        this.hybridJobDeleteProcessor = hybridJobDeleteProcessor;
    }


    /**
     * Retrieves all document metadata for a specific user from the Cloud service.
     * <p>
     * This method makes a REST API call to retrieve all documents associated with
     * the specified user. It uses pagination parameters to ensure all documents are retrieved.
     *
     * @param ticket The job ticket containing the route and authentication information
     * @return An Optional containing a List of Document objects if successful, or empty Optional if an error occurs
     */
    public Optional<List<Document>> getAllUserDocumentsFromCloud(final JobTicket ticket) {

        try {
            // Fetches page 0 with the largest int page size, so that one request returns all of
            // the user's documents.
            String url = getBaseUriWithPagination(ticket.Route.Destination.ServerAddress,
                    ticket.tokenInfo.resource_owner_organization_id, ticket.tokenInfo.resource_owner_id);

            RestTemplate restTemplate = RestTemplateFactory.getInstance()
                    .getProxyRestTemplate(url);

            HttpHeaders headers = getHttpHeaders(ticket);
            HttpEntity<Object> entity = new HttpEntity<>(headers);
            ResponseEntity<PageImpl<Document>> response = restTemplate
                    .exchange(url, HttpMethod.GET, entity, new ParameterizedTypeReference<>() {
            });

            // Gives an empty Optional when the response has no body.
            final Optional<PageImpl<Document>> result = Optional.of(response)
                    .filter(HttpEntity::hasBody)
                    .map(HttpEntity::getBody);
            return result.map(PageImpl::getContent);
        } catch (RestClientException e) {
            logger.error("Exception occurred while retrieving user documents from Cloud", e);
            return Optional.empty();
        }

    }

    /**
     * Performs a bulk update of document metadata on the Cloud service.
     * <p>
     * This method sends a PATCH request to update multiple documents in a single API call.
     * It's used to update metadata for multiple print jobs simultaneously.
     *
     * @param ticket The job ticket containing the route and authentication information
     * @param jobList The list of Document objects to be updated
     * @return An Optional containing BulkUpdateResults if successful, or empty Optional if an error occurs
     */
    public Optional<BulkUpdateResults> bulkUpdateDocumentMetadata(final JobTicket ticket, final List<Document> jobList) {
        try {
            String url = getBaseUri(ticket.Route.Destination.ServerAddress,
                    ticket.tokenInfo.resource_owner_organization_id,ticket.tokenInfo.resource_owner_id);

            RestTemplate restTemplate = RestTemplateFactory.getInstance()
                    .getProxyRestTemplate(url);

            HttpHeaders headers = getHttpHeaders(ticket);
            HttpEntity<List<Document>> entity = new HttpEntity<>(jobList, headers);
            ResponseEntity<BulkUpdateResults> response = restTemplate.exchange(url, HttpMethod.PATCH, entity,
                    BulkUpdateResults.class);
            return Optional.of(response)
                    .filter(HttpEntity::hasBody)
                    .map(HttpEntity::getBody);

        } catch (RestClientException e) {
            logger.error("Exception occurred during bulk update call", e);

            // For client errors, the response headers and body are logged as well to help
            // diagnosis. Other REST failures log only the exception.
            if (e instanceof HttpClientErrorException ex) {
                HttpHeaders errorRespHeaders = ex.getResponseHeaders();

                Optional.ofNullable(errorRespHeaders).ifPresent(httpHeaders ->
                        httpHeaders.forEach((headerName, values) -> logger.info("{} : {}", headerName, values)));

                logger.info("ResponseBody: {}",ex.getResponseBodyAsString());
            }

            return Optional.empty();
        }
    }

    /**
     * Deletes document metadata from the Cloud service.
     * <p>
     * This method sends a DELETE request to remove metadata for the specified job IDs.
     * For hybrid destinations it also raises a hybrid job delete event for the matching local jobs.
     *
     * @param ticket The job ticket containing the route and authentication information
     * @param jobIdList The list of job IDs to delete
     * @return true if deletion was successful, false if an error occurs
     */
    public boolean deleteDocumentMetadata(final JobTicket ticket, final List<String> jobIdList) {
        try {
            String url = getBaseUri(ticket.Route.Destination.ServerAddress,
                    ticket.tokenInfo.resource_owner_organization_id, ticket.tokenInfo.resource_owner_id);

            RestTemplate restTemplate = RestTemplateFactory.getInstance()
                    .getProxyRestTemplate(url);

            HttpHeaders headers = getHttpHeaders(ticket);
            HttpEntity<List<String>> entity = new HttpEntity<>(jobIdList, headers);
            restTemplate.exchange(url, HttpMethod.DELETE, entity, String.class);

            // Reached only after the DELETE call has returned without throwing, so local hybrid
            // jobs are not targeted when the cloud delete fails.
            sendHybridJobDeleteEvent(ticket, jobIdList);

            return true;
        } catch (RestClientException e) {
            logger.error("Exception occurred while trying to delete job metadata from Cloud", e);
            return false;
        }
    }

    /**
     * Sends job accounting data to the Cloud service.
     * <p>
     * This method sends a POST request with job accounting information to the Cloud service.
     * It supports both regular accounting and true-up accounting operations.
     *
     * @param ticket The job ticket containing the route and authentication information
     * @param jobAccountingData The job accounting data to be sent
     * @param isTrueUp Whether this is a true-up accounting operation
     * @return A ResponseEntity containing the response from the Cloud service
     */
    public ResponseEntity<String> sendJobAccountingData(final JobTicket ticket, final JobAccountingData jobAccountingData, final boolean isTrueUp) {
        // No exceptions are caught here. REST failures propagate to the caller, unlike the other
        // calls in this class.
        String url = getJobAccountingUri(ticket, isTrueUp);

        RestTemplate restTemplate = RestTemplateFactory.getInstance()
                .getProxyRestTemplate(url);

        HttpHeaders headers = getHttpHeaders(ticket);
        HttpEntity<JobAccountingData> entity = new HttpEntity<>(jobAccountingData, headers);

        return restTemplate.exchange(url, HttpMethod.POST, entity, String.class);
    }

    /**
     * Raises an event only for CLOUD_HYBRID destinations, and only when a processor is present.
     */
    private void sendHybridJobDeleteEvent(final JobTicket ticket, final List<String> jobIdList) {
        if (ticket.Route.Destination.DestinationType == Settings.DestType.CLOUD_HYBRID) {
            this.hybridJobDeleteProcessor.ifPresent(proc -> {
                List<LocalJobMetadata> localJobMetadataList =
                        jobIdList.stream().map(jobId -> {
                            LocalJobMetadata localJobMetadata = new LocalJobMetadata();
                            localJobMetadata.ResourceOwnerOrganizationId = ticket.tokenInfo.resource_owner_organization_id;
                            localJobMetadata.ResourceOwnerId = ticket.tokenInfo.resource_owner_id;
                            localJobMetadata.DocId = jobId;

                            return LocalJobManager.getInstance().getLocalJobs(OSUtility.getInstance().getJobPath(), localJobMetadata);
                        }).flatMap(Collection::stream).filter(Objects::nonNull).toList();

                // The event is raised even when no local jobs match, in which case its list is
                // empty.
                proc.processEvent(new HybridJobDeleteEvent(ticket, localJobMetadataList));
            });
        }
    }

    private static HttpHeaders getHttpHeaders(final JobTicket ticket) {
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(List.of(MediaType.APPLICATION_JSON));
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setBearerAuth(ticket.token.access_token);
        return headers;
    }

    private static String getBaseUriWithPagination(final String serverAddress, final String orgId, final String userId) {
        return MessageFormat.format("{0}/print-management-service/v3.0/organizations/{1}/users/{2}/documents?page={3}&size={4,number,#}",
                serverAddress, orgId, userId, 0, Integer.MAX_VALUE);
    }

    private static String getBaseUri(final String serverAddress, final String orgId, final String userId) {
        return MessageFormat.format("{0}/print-management-service/v3.0/organizations/{1}/users/{2}/documents",
                serverAddress, orgId, userId);
    }

    /**
     * For a true-up the query string is left off; otherwise "?isTrueUp=false" is appended, e.g.
     * "{server}/print-management-service/v3.0/organizations/{org}/jobs?isTrueUp=false".
     */
    private static String getJobAccountingUri(final JobTicket ticket, final boolean isTrueUp) {
        String uri = MessageFormat.format("{0}/print-management-service/v3.0/organizations/{1}/jobs",
                ticket.Route.Destination.ServerAddress, ticket.tokenInfo.resource_owner_organization_id);

        if (!isTrueUp) {
            uri = uri.concat("?isTrueUp=false");
        }

        return uri;
    }
}
