package com.dranotia.lpmc.update.command;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dranotia.lpmc.exception.InvalidTokenException;
import com.dranotia.lpmc.universal.commons.network.authentication.AppTokenInfo;
import com.dranotia.lpmc.universal.commons.network.authentication.AppTokenInfoDetails;
import com.dranotia.lpmc.universal.commons.network.authentication.OauthToken;
import com.dranotia.lpmc.universal.commons.network.authentication.TokenCache;
import com.dranotia.lpmc.universal.commons.network.crypto.LocalKeys;
import com.dranotia.lpmc.universal.commons.network.exception.ProxyAuthenticationRequiredException;
import com.dranotia.lpmc.universal.commons.network.exception.ServerOfflineException;
import com.dranotia.lpmc.universal.commons.network.proxy.ProxyRestTemplate;
import com.dranotia.lpmc.universal.commons.network.proxy.RestTemplateFactory;
import com.dranotia.lpmc.universal.commons.utility.ConfigurationHelper;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

@Service
@Lazy
public class ApplicationTokenCommand {

	private final Logger logger = LoggerFactory.getLogger(ApplicationTokenCommand.class);

	private final String idpAddress;
	private final String clientId;
	private final ProxyRestTemplate restTemplate;
	private String clientSecret;

	public ApplicationTokenCommand() {
		this.idpAddress = ConfigurationHelper.getInstance().getIdpServerUrl();
		this.clientId = System.getProperty("lpmc.client");
		this.restTemplate = RestTemplateFactory.getInstance().getProxyRestTemplate(idpAddress);
		// The reload runs only when reading the secret throws NullPointerException. The secret is
		// then read again after the reload.
		try {
			LocalKeys key = LocalKeys.getInstance();
			clientSecret = key.getClientSecret("lpmc_client_secret");
		} catch (NullPointerException e) {
			logger.debug("Exception in getting client secret");
			LocalKeys key = LocalKeys.getInstance();
			key.reload();
			clientSecret = key.getClientSecret("lpmc_client_secret");
		}
	}

	/**
	 * This method will return the App token from the cache, or request a new one from the IDP server.
	 * 
	 * @return String Application Token
	 * @throws ServerOfflineException
	 */
	public String getToken() throws ServerOfflineException {
		// A network request is made only when there is no cached entry or the entry has no
		// access_token.
		OauthToken tokenData = TokenCache.getInstance().getToken("app", false);
		if (tokenData == null || tokenData.access_token == null) {
			try {
				String tokenUrl = this.idpAddress + "/oauth/token";
				HttpHeaders headers = new HttpHeaders();
				headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
				headers.setAccept(List.of(MediaType.APPLICATION_JSON));
				MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
				params.add("grant_type", "client_credentials");
				params.add("client_id", clientId);
				params.add("client_secret", clientSecret);
				HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(params, headers);
				ResponseEntity<String> response = restTemplate.exchange(tokenUrl, HttpMethod.POST, entity, String.class);
				tokenData = parseTokenReceived(response.getBody());
				// The parsed result is cached even when parsing returned null. That happens for a
				// null body or unreadable JSON.
				TokenCache.getInstance().setToken("app", tokenData);
			} catch (ProxyAuthenticationRequiredException e) {
				throw e;
			} catch (ResourceAccessException | HttpServerErrorException r) {
				logger.debug("getAppToken call failed, Server Error: {}", r.getMessage());
				throw new ServerOfflineException();
			} catch (Exception e) {
				logger.error("Failed to get AuthToken", e);
			}
		}
		return tokenData == null ? null : tokenData.access_token;
	}

	/**
	 * This method will return the App token info from the IDP server.
	 * 
	 * @param token
	 *            Application Token
	 * @return AppTokenInfoDetails Application TokenInfo
	 * @throws ServerOfflineException
	 */
	public AppTokenInfoDetails getTokenInfo(final String token) throws ServerOfflineException {
		AppTokenInfo appTokenInfo = null;
		try {
			String tokenInfoUrl = this.idpAddress + "/oauth/token/info";
			HttpHeaders headers = new HttpHeaders();
			headers.setAccept(List.of(MediaType.APPLICATION_JSON));
			headers.setBearerAuth(token);
			HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(headers);
			ResponseEntity<String> response = restTemplate.exchange(tokenInfoUrl, HttpMethod.GET, entity, String.class);
			logger.debug("tokenInfo: {}", response);
			// A 401 is handled both here and in the HttpClientErrorException handler. Either way
			// the cached app token is dropped and InvalidTokenException is thrown; the users'
			// tokens stay, so the caller's retry gets a new app token and still finds them.
			// HttpStatus.resolve(401) is never null.
			if (response.getStatusCode() == HttpStatus.UNAUTHORIZED) {
				TokenCache.getInstance().deleteUserToken("app");
				throw new InvalidTokenException(Objects.requireNonNull(HttpStatus.resolve(response.getStatusCode().value())));
			}
			appTokenInfo = parseTokenInfoReceived(response.getBody());
		} catch (HttpClientErrorException e) {
			if (e.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
				TokenCache.getInstance().deleteUserToken("app");
				throw new InvalidTokenException(Objects.requireNonNull(HttpStatus.resolve(e.getStatusCode().value())));
			} else {
				throw e;
			}
		} catch (ProxyAuthenticationRequiredException e) {
			throw e;
		} catch (ResourceAccessException | HttpServerErrorException r) {
			logger.debug("get TokenInfo call failed, Server Error: {}", r.getMessage());
			throw new ServerOfflineException();
		}
		// Returns null when the body is null or is not parseable as AppTokenInfo.
		return appTokenInfo == null ? null : appTokenInfo.application;
	}

	/**
	 * Method to parse the response string for getToken.
	 * 
	 * @param token
	 *            String to be parsed
	 * @return OauthToken object
	 */
	private OauthToken parseTokenReceived(final String token) {
		OauthToken oauthToken = null;
		if (token != null) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				oauthToken = mapper.readValue(token, OauthToken.class);
			} catch (JsonMappingException e) {
				logger.error("parseTokenReceived: Exception:", e);
			} catch (JsonProcessingException e) {
				logger.error("JsonProcessingException: Exception", e);
			}
		}
		return oauthToken;
	}

	/**
	 * Method to parse the response string for getTokenInfo
	 * 
	 * @param token
	 *            String to be parsed
	 * @return AppTokenInfo
	 */
	private AppTokenInfo parseTokenInfoReceived(final String token) {
		AppTokenInfo appTokenInfo = null;
		if (token != null) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				appTokenInfo = mapper.readValue(token, AppTokenInfo.class);
			} catch (JsonMappingException e) {
				logger.error("parseTokenReceived: Exception:", e);
			} catch (JsonProcessingException e) {
				logger.error("JsonProcessingException: Exception", e);
			}
		}
		return appTokenInfo;
	}

}
