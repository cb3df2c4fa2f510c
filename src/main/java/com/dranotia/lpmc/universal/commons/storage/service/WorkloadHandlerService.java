/*
 * Calls the continuous workload handler REST service, which serves four needs. It reports
 * documents stored on a device and returns their storage client, reports upload errors and may
 * name another device, lists which devices hold documents being deleted, and deletes this
 * application's client registration. Each call builds a URL from the server address, gets a rest
 * template for that URL from RestTemplateFactory, and sends JSON with a bearer token. Most
 * failures are logged and turned into an empty Optional or into nothing. fetchDocumentsToBeDeleted
 * throws for HTTP errors other than 404.
 */
package com.dranotia.lpmc.universal.commons.storage.service;

import com.dranotia.lpmc.universal.commons.app.AppDataPersistence;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.network.proxy.RestTemplateFactory;
import com.dranotia.lpmc.universal.commons.storage.service.exception.WorkloadHandlerServiceException;
import com.dranotia.mse.lpm.domain.api.v1.client.JobErrorMessage;
import com.dranotia.mse.lpm.domain.api.v3.documents.BulkUpdatePayLoad;
import com.dranotia.mse.lpm.domain.api.v3.documents.Document;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.StorageClient;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class WorkloadHandlerService {
    private final Logger logger = LoggerFactory.getLogger(WorkloadHandlerService.class);
    private static final String API_VERSION = "v1.0";
    /**
     * This is the base of every endpoint. For example, constructor argument "{S}" is stored as
     * "{S}/continuous-workload-handler", while setServerAddress stores its argument with no
     * suffix.
     */
    private String serverAddress;

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public WorkloadHandlerService(String serverAddress) {
        // concat throws NullPointerException when serverAddress is null.
        setServerAddress(serverAddress.concat("/continuous-workload-handler"));
    }

    /**
     * Posts the requesting storage client and the document set as one bulk payload to the
     * organization-level endpoint. It returns the storage client in the reply, whose mirror
     * StorageService uses. The result is empty when the reply has no body or any
     * RestClientException occurs.
     */
    public Optional<StorageClient> sendSuccessfulJobStorageNotification(UUID orgId, String token,
                        StorageClient storageClient, Set<Document> documents) {
        Optional<StorageClient> optionalStorageClient = Optional.empty();
        try {
            String url = getBaseUriForStorageClient(orgId.toString());
            RestTemplate rest = RestTemplateFactory.getInstance().getProxyRestTemplate(url);
            HttpHeaders header = getHttpHeaders(token);

            BulkUpdatePayLoad bulkUpdatePayload =
                            new BulkUpdatePayLoad(storageClient, documents);

            HttpEntity<BulkUpdatePayLoad> entity = new HttpEntity<>(bulkUpdatePayload, header);
            optionalStorageClient = Optional.ofNullable(
                            rest.exchange(url, HttpMethod.POST, entity, StorageClient.class)
                            ).filter(HttpEntity::hasBody)
                    .map(HttpEntity::getBody);

        } catch (RestClientException ex) {
            logger.error("Exception occurred while fetching Storage Device for {}", orgId, ex);
        }
        return optionalStorageClient;
    }

    public Optional<StorageClient> sendErrorInfoToWorkloadHandler(JobErrorMessage jobErrorMessage,
                 JobTicket jobTicket, String deviceId) throws WorkloadHandlerServiceException {
        try {
            // For example, DocId "d1" and device "dev" give
            // "{base}/v1.0/organizations/{org}/users/{owner}/client/documents/d1/error/details?serialNumber=dev".
            String url = getErrorReportingEndpoint(jobTicket, deviceId);
            RestTemplate rest = RestTemplateFactory.getInstance().getProxyRestTemplate(url);

            HttpHeaders header = getHttpHeaders(jobTicket.token.access_token);
            HttpEntity<JobErrorMessage> entity = new HttpEntity<>(jobErrorMessage, header);
            // A body in the reply is another storage client to upload to; an empty result means no
            // retry.
            return Optional.of(rest.exchange(url, HttpMethod.POST, entity, StorageClient.class))
                    .filter(HttpEntity::hasBody)
                    .map(HttpEntity::getBody);

        } catch (RestClientException ex) {
            // Any rest client failure, HTTP or transport, is only logged, so the caller sees no
            // retry device.
            logger.error("Exception in sending Error Details to workload handler", ex);
        }
        return Optional.empty();
    }

    public Optional<List<Document>> fetchDocumentsToBeDeleted(JobTicket jobTicket, List<Document> documentList,
                        StorageClient requestingStorageClient) throws WorkloadHandlerServiceException {
        try {
            // The documents go as the body of a DELETE to the user-level endpoint for the
            // requesting device; the reply lists the documents with the storage clients that hold
            // them.
            String url  =
                    getEndpointForContinuousWorkloadHandler(jobTicket, requestingStorageClient.getDeviceId());
            // Fetching the documents and their storage clients from Workload Handler Service
            RestTemplate rest = RestTemplateFactory.getInstance().getProxyRestTemplate(url);
            HttpHeaders header = getHttpHeaders(jobTicket.token.access_token);

            HttpEntity<List<Document>> entity = new HttpEntity<>(documentList, header);
            return Optional.ofNullable(rest.exchange(url, HttpMethod.DELETE, entity,
                                new ParameterizedTypeReference<List<Document>>() {
            }))
                    .filter(HttpEntity::hasBody)
                    .map(HttpEntity::getBody);
        } catch (HttpServerErrorException | HttpClientErrorException e) {
            // The more specific HTTP exceptions must be caught before RestClientException, or the
            // code does not compile. A 404 means no mapping exists and yields empty; any other 4xx
            // or 5xx status is rethrown wrapped.
            if(e.getStatusCode() != HttpStatus.NOT_FOUND) {
                throw new WorkloadHandlerServiceException(
                        "Exception occurred while fetching storage client info for document deletion", e);
            }
            else {
                logger.error("No Client to document Mapping Found", e);
            }
        }
        catch (RestClientException ex) {
            // Transport failures and any other rest client errors are only logged.
            logger.error("Exception occurred while fetching storage client info for document deletion", ex);
        }
        return Optional.empty();
    }

    public void deleteClient(String orgId, String appToken) {
        try {
            // Deletes this application's client registration from the organization as a hard
            // delete. The client is named by the stored application id, sent as a one-element JSON
            // list. Failures are only logged, so the caller cannot tell whether it worked.
            String url = MessageFormat.format("{0}/{1}/organizations/{2}/clients/details?isClientId=true" +
                    "&isSoftDelete=false", serverAddress, API_VERSION, orgId);
            String clientId = AppDataPersistence.getInstance().getApplicationId();
            RestTemplate rest = RestTemplateFactory.getInstance().getProxyRestTemplate(url);
            HttpHeaders header = getHttpHeaders(appToken);
            HttpEntity<List<String>> entity = new HttpEntity<>(List.of(clientId), header);
            rest.exchange(url,HttpMethod.DELETE,entity, String.class);
        } catch (RestClientException e) {
            logger.error("Error during Client Deletion", e);

        }
    }

    private String getEndpointForContinuousWorkloadHandler(JobTicket jobTicket, String deviceId) {
        // For example, org "o", owner "u" and device "dev" give
        // "{base}/v1.0/organizations/o/users/u/client/documents?serialNumber=dev"; the device id
        // is not URL-encoded.
        return MessageFormat.format("{0}?serialNumber={1}", getBaseUriForStorageClient(
                jobTicket.tokenInfo.resource_owner_organization_id,
                jobTicket.tokenInfo.resource_owner_id), deviceId);
    }

    private String getErrorReportingEndpoint(JobTicket jobTicket, String deviceId) {
        return MessageFormat.format("{0}/{1}/error/details?serialNumber={2}",
                getBaseUriForStorageClient(
                jobTicket.tokenInfo.resource_owner_organization_id,
                jobTicket.tokenInfo.resource_owner_id),
                jobTicket.Metadata.DocId, deviceId);
    }

    private String getBaseUriForStorageClient(String orgId, String userId) {
        // This base is scoped to both organization and user, and serves error reporting and
        // deletion lookup.
        return MessageFormat.format("{0}/{1}/organizations/{2}/users/{3}/client/documents",
                serverAddress, API_VERSION, orgId, userId);
    }

    private String getBaseUriForStorageClient(String orgId) {
        // This base is scoped to the organization only, and serves the stored-document
        // notification alone.
        return MessageFormat.format("{0}/{1}/organizations/{2}/client/documents",
                serverAddress, API_VERSION, orgId);
    }

    private HttpHeaders getHttpHeaders(String token) {
        // Every request in this class uses these headers: JSON accept and content type, plus the
        // given bearer token.
        HttpHeaders header = new HttpHeaders();
        header.setAccept(List.of(MediaType.APPLICATION_JSON));
        header.setContentType(MediaType.APPLICATION_JSON);
        header.setBearerAuth(token);
        return header;
    }
}
