package com.dranotia.lpmc.service.authentication;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dranotia.lpmc.configuration.ConfigurationManager;
import com.dranotia.lpmc.job.LocalJobManager;
import com.dranotia.lpmc.service.proxy.JobRestTemplateFactory;
import com.dranotia.lpmc.service.userapp.UniversalUI;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.network.authentication.AppTokenInfoDetails;
import com.dranotia.lpmc.universal.commons.network.authentication.OauthToken;
import com.dranotia.lpmc.universal.commons.network.authentication.ProxyAuthListener;
import com.dranotia.lpmc.universal.commons.network.authentication.TokenCache;
import com.dranotia.lpmc.universal.commons.network.authentication.TokenInfo;
import com.dranotia.lpmc.universal.commons.network.crypto.EncryptedFileHandler;
import com.dranotia.lpmc.universal.commons.network.crypto.LocalKeys;
import com.dranotia.lpmc.universal.commons.network.exception.ServerOfflineException;
import com.dranotia.lpmc.universal.commons.network.proxy.ProxyRestTemplate;
import com.dranotia.lpmc.universal.commons.utility.ConfigurationHelper;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.update.command.ApplicationTokenCommand;
import com.dranotia.lpmc.update.command.JobRequestCommand;
import com.dranotia.lpmc.update.processor.GetConfigJobProcessor;
import com.dranotia.lpmc.update.processor.GetJobsProcessor;
import com.dranotia.lpmc.util.ApplicationContextUtil;
import com.dranotia.lpmc.util.ClientUtil;
import com.dranotia.mse.lpm.domain.api.v3.client.Configuration;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.CollectionUtils;
import org.springframework.util.function.ThrowingFunction;

/**
 * Handles token authentication
 */
public class TokenHandler implements TokenListener, ProxyAuthListener {
	private final static Logger LOGGER = LogManager.getLogger();

	private final static String TOKEN_FILENAME = "token";
	private final static String KEYSTORE_NAME = "keystore.jks";

	/**
	 * Kept between calls because the token arrives later through a TokenListener callback, and
	 * saveToken(String) passes the result to this handler.
	 */
	private Function<TokenInfo, Boolean> resultHandler;
	private JobTicket ticket;
	private final IDPOauthService oauthService;
	private final boolean useRoamingFolder;

	public TokenHandler() {
		this(ApplicationContextUtil.getLpmcConfiguration(), ApplicationContextUtil.getConfigurationManager());
	}

	public TokenHandler(final LpmcConfiguration configuration, final ConfigurationManager configurationManager) {
		this.useRoamingFolder = "Roaming".equalsIgnoreCase(configuration.getUserFolderDirectoryMode());
		this.oauthService = new IDPOauthService(configuration, configurationManager);
	}

	/**
	 * Validates saved token. If not exist or is not valid saves the token handler
	 * and shows up the auth UI.
	 *
	 * @param jobTicket Job ticket which contains job information
	 * @param handler   Function to handle token validation result
	 * @return the handler result if a valid token is available, otherwise false
	 */
	public boolean validateToken(final JobTicket jobTicket, final Function<TokenInfo, Boolean> handler) {
		return validateTokenInternal(jobTicket, handler, null);
	}

	public boolean validateTokenWithException(final JobTicket jobTicket,
											  final ThrowingFunction<TokenInfo, Boolean> handler) {
		return validateTokenInternal(jobTicket, null, handler);
	}

	private boolean validateTokenInternal(final JobTicket jobTicket,
										  final Function<TokenInfo, Boolean> handler,
										  final ThrowingFunction<TokenInfo, Boolean> handlerWithException) {
		// The ticket is stored before the rest template is built, because
		// setRestTemplateForOAuthService passes this field, not its argument, to the template
		// factory. Later callbacks also act on this job.
		ticket = jobTicket;
		setRestTemplateForOAuthService(jobTicket);
		// Either variant replaces the stored handler, so callbacks use the handler of this job.
		resultHandler = handler != null ? handler : handlerWithException;

		ticket.token = getSavedToken(jobTicket);

		// No cached or saved token, so the login flow starts. The caller gets false now, and the
		// real result reaches resultHandler once onTokenReceived fires.
		if (ticket.token == null) {
			oauthService.tokenRequest(this);
			return false;
		}
		ticket.tokenInfo = oauthService
				.getTokenInfo(ticket.token);

		// Missing or expired token info triggers a renewal. A renewed token is written to the
		// cache and the encrypted file so later jobs reuse it.
		if (null == ticket.tokenInfo || ticket.tokenInfo.isTokenExpired) {
			final OauthToken renewedToken = oauthService.renewToken(ticket.token);
			if (renewedToken == null) {
				LOGGER.info("Failed To renew token. Launching Login Webview");
				oauthService.tokenRequest(this);
				return false;
			}
			ticket.tokenInfo = oauthService
					.getTokenInfo(renewedToken);
			ticket.token = renewedToken;
			saveToken(renewedToken, ticket);
		}
		if (handler != null) {
			return handler.apply(ticket.tokenInfo);
		}
		// Reached only through validateTokenWithException, where handler is null and this one is
		// set.
		return handlerWithException.apply(ticket.tokenInfo);
	}

	/**
	 * If the ticket carries a token, validates it
	 *
	 * @param jobTicket Job ticket which contains job information
	 * @return true if token is provided and valid, otherwise false
	 */
	public boolean getTokenInfo(JobTicket jobTicket) {
		// validateToken replaces jobTicket.token with the saved token and stores an always-true
		// handler as resultHandler.
		if (jobTicket.token != null) {
			return validateToken(jobTicket, (tokenInfo) -> true);
		}
		return false;
	}

	@Override
	public void onTokenReceived(String token) {
		saveToken(token);
	}

	@Override
	public void onTokenError(final String error) {
		// The job is deleted and the failure is shown before throwing, so the exception reaches
		// whoever invoked the callback.
		LocalJobManager.getInstance().deleteJob(Path.of(ticket.JobPath));
		UniversalUI.showAuthenticationFailed(ticket.Metadata.UserName);
		throw new IllegalStateException(error);
	}

	@Override
	public void onAuthCanceled(String username) {
		LocalJobManager.getInstance().deleteJob(Path.of(ticket.JobPath));
		UniversalUI.showAuthenticationFailed(username);
		throw new IllegalStateException();
	}

	@Override
	public void onTokenReceivedResumePendingJobs(String token) {
		saveToken(token);
	}

	/**
	 * The token request runs on a new ticket-based template, which has the job's user and this
	 * handler as its proxy listener, so a further 407 (a wrong password) opens the proxy login again.
	 */
	@Override
	public void onProxyLoginSuccess(String userName, String password) {
		setRestTemplateForOAuthService(ticket);
		LOGGER.info("proxy login success before retrieving token...");
		oauthService.tokenRequest(this);
	}

	@Override
	public void onProxyLoginError(String error, Throwable cause) {
		LOGGER.error(error, cause);
	}

	/**
	 * This returns the saved token for the user specified by the job ticket
	 *
	 * @return Saved token
	 */
	public OauthToken getSavedToken(final JobTicket jobTicket) {
		LOGGER.info("Checking saved token.");
		if (jobTicket == null || jobTicket.Metadata == null) {
			LOGGER.info("Failed to obtain saved token. Null ticket or metadata");
			return null;
		}
		// The cache is checked first, then the encrypted file. A decrypted token is put into the
		// cache. Any read or decrypt error is logged and gives null.
		OauthToken oauthToken = TokenCache.getInstance().getToken(jobTicket.Metadata.UserName, useRoamingFolder);
		if (oauthToken == null) {
			try {
				String tokenPath = getTokenFile(jobTicket);
				File token = new File(tokenPath);
				if (token.exists()) {
					oauthToken = EncryptedFileHandler.decryptFile(tokenPath, OauthToken.class,
							getLocalKeys(jobTicket));
					TokenCache.getInstance().setToken(jobTicket.Metadata.UserName, oauthToken);
				} else {
					LOGGER.info("Token does not exist");
					oauthToken = null;
				}
			} catch (Exception e) {
				LOGGER.error("Failed to decrypt token", e);
			}
		}
		return oauthToken;
	}

	/**
	 * Saves the token to an encrypted file
	 *
	 * @param token     Token to be saved
	 * @param jobTicket job ticket which contains user info
	 * @return true on success otherwise false
	 */
	public boolean saveToken(final OauthToken token, final JobTicket jobTicket) {
		// The cache is updated before encryption, so it holds the token even when writing the file
		// fails.
		TokenCache.getInstance().setToken(jobTicket.Metadata.UserName, token);
		final ObjectMapper mapper = new ObjectMapper();
		try {
			String jsonString = mapper.writeValueAsString(token);
			// Returns the encryption result. A JSON serialisation failure returns false.
			return EncryptedFileHandler.encrypt(jsonString.getBytes(), getTokenFile(jobTicket),
					getLocalKeys(jobTicket));
		} catch (JsonProcessingException e) {
			LOGGER.error("Failed to save Token");
		}
		return false;
	}

	/**
	 * Deletes the user token for a given job's user
	 *
	 * @param jobTicket job ticket which contains user info
	 */
	public void deleteToken(JobTicket jobTicket) {
		// Only the file is deleted. This method does not touch the TokenCache entry.
		File tokenFile = new File(getTokenFile(jobTicket));
		try {
			Files.deleteIfExists(tokenFile.toPath());
		} catch (IOException ioe) {
			LOGGER.error("Could not delete token file", ioe);
		}
	}

	/**
	 * Loads the local keys from the roaming or local directory for the user
	 * specified in the passed in job ticket.
	 *
	 * @param jobTicket The jobticket that specifies which user's roaming or local
	 *                  directory holds the key store
	 * @return An object containing the keys used for encryption/decryption
	 */
	private LocalKeys getLocalKeys(final JobTicket jobTicket) {
		LocalKeys keys;
		// In roaming mode the keystore is copied into the user's token folder and the keys are
		// loaded from there. Otherwise the default keys are used.
		if (useRoamingFolder) {
			String keyStorePath = OSUtility.getInstance().getTokenPath(jobTicket.Metadata.UserName, true);
			LocalKeys.getInstance().copyKeyStore(keyStorePath + File.separator + KEYSTORE_NAME);
			keys = LocalKeys.getInstance(keyStorePath);
		} else {
			keys = LocalKeys.getInstance();
		}
		return keys;
	}

	/**
	 * Builds the string filename for the saved token file based on the job ticket's
	 * user.
	 *
	 * @param jobTicket job ticket which contains user info
	 * @return Returns the filename and path of the saved token file
	 */
	private String getTokenFile(final JobTicket jobTicket) {
		// The path is the user's token directory plus "/token", with roaming or local chosen by
		// the configured mode.
		return OSUtility.getInstance().getTokenPath(jobTicket.Metadata.UserName, useRoamingFolder) + "/"
				+ TOKEN_FILENAME;
	}

	/**
	 * Converts the token json string to an object that is encrypted and stored to
	 * the token file.
	 *
	 * @param token The string containing the all the token info
	 */
	private void saveToken(final String token) {
		// Parses, saves, rebuilds the template, refreshes token info and fetches printers. The
		// finally block always calls resultHandler, even on a parse failure, with whatever
		// tokenInfo the ticket already had.
		final ObjectMapper mapper = new ObjectMapper();
		try {
			LOGGER.info("Token Received");
			ticket.token = mapper.readValue(token, OauthToken.class);
			saveToken(ticket.token, ticket);
			setRestTemplateForOAuthService(ticket);
			ticket.tokenInfo = oauthService.getTokenInfo(ticket.token);
			fetchPrinters();
		} catch (JsonMappingException e) {
			LOGGER.error("Failed to Map Json", e);
		} catch (JsonProcessingException e) {
			LOGGER.error("Failed to Process Json", e);
		} finally {
			LOGGER.info("passing token info back to handler");
			resultHandler.apply(ticket.tokenInfo);
		}
	}

	private void setRestTemplateForOAuthService(JobTicket jobTicket) {
		oauthService.setTicket(jobTicket);
		final ProxyRestTemplate restTemplate = JobRestTemplateFactory.getProxyRestTemplate(
				jobTicket.Route.Destination.IDPAddress, ticket);
		// Registering this object means a proxy login on this template calls onProxyLoginSuccess,
		// which retries the token request.
		restTemplate.setProxyAuthListener(this);
		oauthService.setRestTemplate(restTemplate);
	}

	private void fetchPrinters() {
		try {
			ApplicationTokenCommand applicationTokenCommand = ApplicationContextUtil.getBean(
					ApplicationTokenCommand.class);
			GetJobsProcessor getJobsProcessor = ApplicationContextUtil.getBean(GetJobsProcessor.class);
			GetConfigJobProcessor getConfigJobProcessor = ApplicationContextUtil.getBean(GetConfigJobProcessor.class);

			// The beans may not exist before the application context is ready. Printers are then
			// skipped, and the token flow still completes.
			if(applicationTokenCommand == null || getJobsProcessor == null || getConfigJobProcessor == null){
				LOGGER.error("application is not ready yet, cannot fetch printers");
				return;
			}
			String appToken = applicationTokenCommand.getToken();
			AppTokenInfoDetails appTokenInfoDetails = applicationTokenCommand.getTokenInfo(appToken);
			String cpmUrl = ConfigurationHelper.getInstance().getCpmServerUrl();

			// UUID.fromString throws IllegalArgumentException for a malformed organisation id.
			// Only ServerOfflineException is caught here.
			JobRequestCommand jobRequestCommand = new JobRequestCommand(appToken,
					appTokenInfoDetails,
					cpmUrl,
					ClientUtil.getClientInfo(),
					UUID.fromString(ticket.tokenInfo.resource_owner_organization_id),
					ticket.Metadata.UserName);

			// Jobs are requested before the configuration. The configuration is only inspected for
			// logging.
			jobRequestCommand.getJob(getJobsProcessor);

			Configuration configuration = jobRequestCommand.getJob(getConfigJobProcessor);
			if(configuration == null || configuration.getPrintAssignment() == null || CollectionUtils.isEmpty(configuration.getPrintAssignment().getPrinters())){
				LOGGER.info("No printers configured");
			}
		} catch (ServerOfflineException e) {
			LOGGER.error("Failed to fetch printers", e);
		}
	}
}
