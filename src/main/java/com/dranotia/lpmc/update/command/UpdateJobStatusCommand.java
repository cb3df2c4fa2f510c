/*
 * Sends a job's status message to the CPM job-status endpoint for an organization, authorized with
 * the application token. Each call reads the CPM URL again, gets a proxy rest template for that
 * URL and asks ApplicationTokenCommand for a token, which comes from its cache or from a new IDP
 * request. When there is no token or no orgId, nothing is sent and no error is raised.
 */
package com.dranotia.lpmc.update.command;

import com.dranotia.lpmc.universal.commons.network.exception.ServerOfflineException;
import com.dranotia.lpmc.universal.commons.network.proxy.ProxyRestTemplate;
import com.dranotia.lpmc.universal.commons.network.proxy.RestTemplateFactory;
import com.dranotia.lpmc.universal.commons.utility.ConfigurationHelper;
import com.dranotia.mse.lpm.domain.api.v1.client.JobStatusMessage;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

public class UpdateJobStatusCommand {

	private final Logger logger = LoggerFactory.getLogger(UpdateJobStatusCommand.class);

	private final RestTemplateFactory restTemplateFactory;
	private final ApplicationTokenCommand applicationTokenCommand;

	/**
	 * Parameterized constructor
	 * 
	 * @param applicationTokenCommand
	 */
	public UpdateJobStatusCommand(final ApplicationTokenCommand applicationTokenCommand) {
		this.applicationTokenCommand = applicationTokenCommand;
		this.restTemplateFactory = RestTemplateFactory.getInstance();
	}

	/**
	 * This method sends the job status to CPM.
	 * 
	 * @param jobId
	 * @param status
	 * @param orgId
	 * @throws ServerOfflineException
	 */
	public void sendAcknowledgement(final UUID jobId, final JobStatusMessage status, final UUID orgId) throws ServerOfflineException {
		logger.info("Sending acknowledgement for {}", jobId);
		String apiAddress = ConfigurationHelper.getInstance().getCpmServerUrl();
		ProxyRestTemplate restTemplate = this.restTemplateFactory.getProxyRestTemplate(apiAddress);
		// A ServerOfflineException from the token lookup propagates from here, and other lookup
		// failures give null.
		String token = this.applicationTokenCommand.getToken();
		// A missing token or organization silently skips the acknowledgement.
		if (token != null && orgId != null) {
			String jobURL = apiAddress + "/continuous-workload-handler/v1.0/organizations/" + orgId + "/clients/jobs/" + jobId + "/status";
			HttpHeaders headers = new HttpHeaders();
			headers.setContentType(MediaType.APPLICATION_JSON);
			headers.setAccept(List.of(MediaType.APPLICATION_JSON));
			headers.setBearerAuth(token);
			HttpEntity<JobStatusMessage> requestBody = new HttpEntity<>(status, headers);
			// Exceptions from the exchange are not caught here and reach the caller. The response
			// body is ignored, and only the status code is logged.
			ResponseEntity<String> response = restTemplate.exchange(jobURL, HttpMethod.POST, requestBody, String.class);
			logger.info("sendAcknowledgement: response:{}", response.getStatusCode());
		}
	}

}
