package com.dranotia.lpmc.service.postcapture.accounting;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dranotia.lpmc.job.ClientInfoForDeviceUsage;
import com.dranotia.lpmc.job.DeviceUsageJobInfo;
import com.dranotia.lpmc.job.DeviceUsageMetadata;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.network.utility.NetUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.DefaultClientTlsStrategy;
import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import org.apache.hc.core5.ssl.SSLContexts;
import org.apache.hc.core5.ssl.TrustStrategy;
import org.apache.hc.core5.util.TimeValue;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Handles communication with embedded solutions for job accounting for device usage
 *
 */
@Service
public class DeviceUsageEsfCommunicationService
{
    private final RestTemplate restTemplate;

    private final Logger logger = LogManager.getLogger(DeviceUsageEsfCommunicationService.class);

    private static final int HTTPS_TIMEOUT_MILLI_SEC = 30000;

    private static final int CONNECTION_EVICT_TIME = 600;

    private static final int DEFAULT_LPMC_RELEASE_PORT = 9443;

    public DeviceUsageEsfCommunicationService()
    {
        try
        {
            // Device certificates are accepted without validation and host names are not verified
            final var acceptingTrustStrategy = (TrustStrategy) (chain, authType) -> true;

            final var sslContext =
                SSLContexts.custom().loadTrustMaterial(null, acceptingTrustStrategy).build();

            final var csf = new DefaultClientTlsStrategy(sslContext, NoopHostnameVerifier.INSTANCE);

            final var cm = PoolingHttpClientConnectionManagerBuilder.create()
                .setTlsSocketStrategy(csf)
                .build();

            final var httpClient = HttpClients.custom()
                .setConnectionManager(cm)
                .evictExpiredConnections()
                .evictIdleConnections(TimeValue.ofSeconds(CONNECTION_EVICT_TIME)).build();

            final var requestFactory = new HttpComponentsClientHttpRequestFactory();
            requestFactory.setHttpClient(httpClient);
            requestFactory.setConnectTimeout(HTTPS_TIMEOUT_MILLI_SEC);
            restTemplate = new RestTemplate(requestFactory);

        }
        catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e)
        {
            throw new SecurityException(e);
        }

    }

    /**
     * Sends metadata to embedded solutions for job accounting for device usage.
     * Depending on which endpoint the device provides, it either submits the metadata to the endpoint
     * "/esf/prtapp/apps/directprint/metadata"
     * or
     * "/cgi-bin/direct/printer/prtapp/apps/directprint/metadata"
     *
     * @param ticket the job ticket
     * @param isOfflineMode Flag indicating whether offline mode is enabled.
     */
    public boolean submitJobAccountingMetadata(final JobTicket ticket, final boolean isOfflineMode)
    {
        final String mojaDeviceUsageMetadataUrl = "/esf/prtapp/apps/directprint/metadata";
        final String preMojaDeviceUsageMetadataUrl =
            "/cgi-bin/direct/printer/prtapp/apps/directprint/metadata";

        return (isDeviceUsageEnabled(ticket, mojaDeviceUsageMetadataUrl)
            && submitToDeviceUsageJobAccountingMetadata(ticket, mojaDeviceUsageMetadataUrl,
            isOfflineMode)) || (isDeviceUsageEnabled(ticket, preMojaDeviceUsageMetadataUrl)
            && submitToDeviceUsageJobAccountingMetadata(ticket, preMojaDeviceUsageMetadataUrl,
            isOfflineMode));
    }

    /**
     * Executes a GET request against an url to determine if the url exists.
     * If it does not exist, an exception is thrown.  This is used to determine which endpoint should be used
     * for job accounting for device usage, "/esf/prtapp/apps/directprint/metadata" or
     * "/cgi-bin/direct/printer/prtapp/apps/directprint/metadata."
     *
     * @param ticket the job ticket
     * @param deviceUsageMetadataUrl the endpoint url to the embedded solution
     *
     * @return true if the endpoint exists, false otherwise
     */
    private boolean isDeviceUsageEnabled(final JobTicket ticket, final String deviceUsageMetadataUrl)
    {
        try
        {
            final var jobAccountingUrl =
                "https://" + ticket.Route.Destination.DirectPrintIPAddress + deviceUsageMetadataUrl;

            logger.info(jobAccountingUrl);

            final var headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization",
                "Bearer " + ticket.token.access_token);

            final var entity = new HttpEntity<String>(null, headers);
            final var response =
                restTemplate.exchange(jobAccountingUrl, HttpMethod.GET, entity, String.class);

            logger.info(response);

            return response.getStatusCode() == HttpStatus.OK;
        }
        catch (Exception e)
        {
            logger.error("isDeviceUsageEnabled: failed with exception: {}", e.getMessage());
        }

        return false;
    }

    /**
     * Sends a POST request to embedded solutions with metadata to allow the embedded solution
     * to do job accounting for device usage.
     *
     * @param ticket the job ticket
     * @param deviceUsageMetadataUrl the endpoint url to the embedded solution
     *
     * @return true if submission was successful, false otherwise
     */
    private boolean submitToDeviceUsageJobAccountingMetadata(
        final JobTicket ticket,
        final String deviceUsageMetadataUrl,
        final boolean isOfflineMode)
    {
        try
        {
            final var jobAccountingUrl =
                "https://" + ticket.Route.Destination.DirectPrintIPAddress + deviceUsageMetadataUrl;

            logger.info(jobAccountingUrl);

            final var headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);

            // Access token not required in offline mode
            if (!isOfflineMode)
            {
                headers.set("Authorization",
                    "Bearer " + ticket.token.access_token);
            }

            final var entity = new HttpEntity<String>(
                new ObjectMapper().writeValueAsString(buildDeviceUsageMetadata(ticket, isOfflineMode)), headers);

            final var response =
                restTemplate.exchange(jobAccountingUrl, HttpMethod.POST, entity, String.class);

            return response.getStatusCode() == HttpStatus.OK;

        }
        catch (HttpClientErrorException | IOException e)
        {
            logger.error("submitDeviceJobAccountingMetadata: failed with exception: {}",
                e.getMessage());
        }

        return false;
    }

    /**
     * Builds the POST JSON payload to embedded solutions for job accounting for device usage.
     *
     * @param ticket the job ticket
     * @param isOfflineMode Flag indicating whether offline mode is enabled.
     *
     * @return the metadata to send to embedded solutions
     */

    //spotless:off
    private DeviceUsageMetadata buildDeviceUsageMetadata(final JobTicket ticket, final boolean isOfflineMode)
    {
        final var deviceUsageMetadata = new DeviceUsageMetadata();
        final var clientInfo = new ClientInfoForDeviceUsage();
        final var jobInfo = new DeviceUsageJobInfo();

        clientInfo.setHostName(NetUtils.getInstance().getLocalHostname());
        clientInfo.setIpAddress(NetUtils.getInstance().getLocalIpAddress());

        if (ticket.tokenInfo != null)
        {
            clientInfo.setUser(ticket.tokenInfo.resource_owner_id);
            clientInfo.setOrg_id(ticket.tokenInfo.resource_owner_organization_id);
        }

        // Overwrite client user and org id with the ticket id when offline mode enabled
        if (isOfflineMode)
        {
            final String offlineUuid = ticket.Id;
            clientInfo.setUser(offlineUuid);
            clientInfo.setOrg_id(offlineUuid);

            // Set owner id in metadata to offline UUID
            ticket.Metadata.ResourceOwnerId = offlineUuid;
        }

        if (ticket.Route.ReleasePort == 0)
        {
            ticket.Route.ReleasePort = DEFAULT_LPMC_RELEASE_PORT;
            clientInfo.setPort(ticket.Route.ReleasePort);
        }
        else
        {
            clientInfo.setPort(ticket.Route.ReleasePort);
        }

        // Job id not available for offline job submission
        if (!isOfflineMode)
        {
            jobInfo.setJobId(ticket.Metadata.DocId);
        }

        jobInfo.setName(ticket.JobMetadata.name);

        deviceUsageMetadata.setClientInfo(clientInfo);
        deviceUsageMetadata.setJobInfo(jobInfo);

        return deviceUsageMetadata;
    }
    //spotless:on
}
