/*
 * Builds a job request that describes this client and POSTs it to an organization's
 * continuous-workload-handler jobs endpoint, authorized with an application bearer token. The
 * JobProcessor supplies the job type and turns the raw response body into whatever type the caller
 * expects. The constructor binds a proxy rest template to the API address and fixes the token,
 * organization and user for every later call. Proxy-authentication and offline errors reach the
 * caller, while any other failure is logged and turns into a null result.
 */
package com.dranotia.lpmc.update.command;

import com.dranotia.lpmc.universal.commons.network.authentication.AppTokenInfoDetails;
import com.dranotia.lpmc.universal.commons.network.exception.ProxyAuthenticationRequiredException;
import com.dranotia.lpmc.universal.commons.network.exception.ServerOfflineException;
import com.dranotia.lpmc.universal.commons.network.proxy.ProxyRestTemplate;
import com.dranotia.lpmc.universal.commons.network.proxy.RestTemplateFactory;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.update.processor.JobProcessor;
import com.dranotia.mse.lpm.domain.api.v1.client.JobMode;
import com.dranotia.mse.lpm.domain.api.v1.client.ThinClientDetails;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.LpmcPrintReleaseClient;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

public class JobRequestCommand {

	private final Logger logger = LoggerFactory.getLogger(JobRequestCommand.class);

	private final ProxyRestTemplate restTemplate;
	private final String apiAddress;
	private final UUID orgId;
	private final LpmcPrintReleaseClient clientInfo;
	private final String appToken;
	private final String user;

	/**
	 * Constructor
	 * 
	 * @param appToken
	 * @param tokenInfoApplication
	 * @param apiAddress
	 * @param clientInfo
	 * @param orgId
	 * @param user
	 */
	public JobRequestCommand(final String appToken, final AppTokenInfoDetails tokenInfoApplication, final String apiAddress,
			final LpmcPrintReleaseClient clientInfo, final UUID orgId, final String user) {
		this.restTemplate = RestTemplateFactory.getInstance().getProxyRestTemplate(apiAddress);
		this.clientInfo = clientInfo;
		this.apiAddress = apiAddress;
		this.orgId = orgId;
		this.appToken = appToken;
		// This writes into the caller's LpmcPrintReleaseClient object, so every holder of that
		// object sees the application name, and tokenInfoApplication must not be null.
		clientInfo.setApplication(tokenInfoApplication.name);
		this.user = user;
	}

	/**
	 * @param <T>
	 *            Object type
	 * @param jobProcessor
	 *            Job processor
	 * @return job type object
	 * @throws ServerOfflineException
	 */
	public <T> T getJob(final JobProcessor jobProcessor) throws ServerOfflineException {
		ThinClientDetails jobRequest = new ThinClientDetails();
		jobRequest.setJobType(jobProcessor.getJobType());
		jobRequest.setClient(clientInfo);
		// The mode is read again on every call, so a change to the manual-update flag affects the
		// next request without building a new command.
		if (OSUtility.getInstance().isManualUpdate()) {
			jobRequest.setJobMode(JobMode.MANUAL);
		} else {
			jobRequest.setJobMode(JobMode.AUTOMATIC);
		}
		try {
			String jobURL = this.apiAddress + "/continuous-workload-handler/v1.0/organizations/" + this.orgId + "/clients/jobs";
			HttpHeaders headers = new HttpHeaders();
			headers.setContentType(MediaType.APPLICATION_JSON);
			headers.setAccept(List.of(MediaType.APPLICATION_JSON));
			// The token captured at construction is used for every request, and nothing in this
			// class fetches a new one.
			headers.setBearerAuth(this.appToken);
			logger.info("Sending job request for jobType:{}", jobRequest.getJobType());
			logger.debug("URL requested:{}", jobURL);
			HttpEntity<ThinClientDetails> requestBody = new HttpEntity<>(jobRequest, headers);
			ResponseEntity<String> response = this.restTemplate.exchange(jobURL, HttpMethod.POST, requestBody, String.class);
			logger.debug("response:{}", response.getBody());
			// The type T is whatever the processor returns, so the assignment to the caller's
			// variable is not checked here; the orgId and user fields are passed through for the
			// processor to use.
			return jobProcessor.processResponse(response.getBody(), this.orgId, this.user);
		} catch (ProxyAuthenticationRequiredException | ServerOfflineException e) {
			// These are rethrown before the general handler below so they reach the caller
			// unchanged instead of being logged and turned into null.
			throw e;
		} catch (ResourceAccessException | HttpServerErrorException e) {
			logger.debug("{} call failed, Server Error: {}", jobRequest.getJobType(), e.getMessage());
			// Connection failures and 5xx responses are both reported as the server being offline.
			throw new ServerOfflineException();
		} catch (Exception e) {
			// Every other failure lands here, including 4xx responses and errors raised while
			// processing the response.
			logger.error("Failed to get job: {} - ", jobRequest.getJobType(), e);
		}
		// Reached only after the general handler has logged a failure, so callers must handle a
		// null job.
		return null;
	}
}
