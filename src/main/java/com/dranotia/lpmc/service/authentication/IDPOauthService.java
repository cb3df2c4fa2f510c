package com.dranotia.lpmc.service.authentication;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dranotia.lpmc.configuration.ConfigurationManager;
import com.dranotia.lpmc.exception.DataCenterMismatchException;
import com.dranotia.lpmc.service.userapp.AuthenticationUILauncher;
import com.dranotia.lpmc.service.userapp.AuthenticationUIListener;
import com.dranotia.lpmc.universal.commons.app.AppDataPersistence;
import com.dranotia.lpmc.universal.commons.models.configuration.Route;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.network.authentication.OauthToken;
import com.dranotia.lpmc.universal.commons.network.authentication.TokenCache;
import com.dranotia.lpmc.universal.commons.network.authentication.TokenInfo;
import com.dranotia.lpmc.universal.commons.network.crypto.LocalKeys;
import com.dranotia.lpmc.universal.commons.network.exception.ProxyAuthenticationRequiredException;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class IDPOauthService implements AuthenticationUIListener {

    private final Logger logger = LogManager.getLogger();
    private final String clientId;
    private final String clientSecret;
    private String authCode;
    private String redirectUri;
    private final AuthenticationUILauncher authenticationUILauncher;
    private TokenListener tokenListener;
    private RestTemplate restTemplate;
    private JobTicket ticket;
    private final LpmcConfiguration configuration;
    private final ConfigurationManager configurationManager;

    private static final String OAUTH_TOKEN_URL = "/oauth/token";
    private static final String GRANT_TYPE = "grant_type";
    private static final String RESOURCE_OWNER = "resource_owner";
    private static final String DATA_CENTER = "data_center";
    
    private static final int MAX_ENTRIES = 10;
    /**
     * Access-ordered map (third argument true) shared by all instances: each lookup moves the user
     * to the newest end, and once an eleventh user is added the least recently used one is
     * dropped, so at most MAX_ENTRIES users keep a port.
     */
    private static final LinkedHashMap<String, Integer> USER_PORT_MAP = new LinkedHashMap<>(MAX_ENTRIES, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Integer> eldest) {
            return size() > MAX_ENTRIES;
        }
    };
    /**
     * Ports only ever count up from 3333 and are never handed back: the first user gets 3333, the
     * second 3334, and a user evicted from the map gets a fresh number on their next request.
     */
    private static final AtomicInteger PORT_GENERATOR = new AtomicInteger(3333);

    /**
     * This is the IDPOauthService constructor
     *
     * @param configuration
     * @param configurationManager
     */
    public IDPOauthService(LpmcConfiguration configuration, ConfigurationManager configurationManager) {
        this.configuration = configuration;
        this.configurationManager = configurationManager;
        this.authenticationUILauncher = new AuthenticationUILauncher(Runtime.getRuntime());
        this.clientId = System.getProperty("lpmc.client");
        LocalKeys key = LocalKeys.getInstance();
        this.clientSecret = key.getClientSecret("lpmc_client_secret");
    }

    /**
     * Sets Rest Template
     *
     * @param restTemplate
     */
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    /**
     * Sets JobTicket
     *
     * @param ticket
     */
    public void setTicket(JobTicket ticket) {
        this.ticket = ticket;
    }

    /**
     * Probes the proxy for credentials. Then starts auth code request
     *
     * @param listener
     */
    public void tokenRequest(final TokenListener listener) {
        tokenListener = listener;
        // The probe runs first, so a proxy or connection failure surfaces as
        // ResourceAccessException before the browser or web view is opened. With no RestTemplate
        // the probe is skipped.
        probeForProxyCreds();
        authCodeRequest();
    }

    private void probeForProxyCreds() {

        if (restTemplate != null) {
            logger.info("Probing for Proxy Credential info");
            String uri = OSUtility.getInstance().stripApisAndIdpPrefixFromGenericUrls(ticket.Route.Destination.IDPAddress);
            try {
                restTemplate.exchange(uri, HttpMethod.HEAD, null, String.class);
            } catch (ResourceAccessException e) {
                logger.error(e);
                throw e;
            }
        }
    }

    /**
     * Starts the authorization processs
     */
    private void authCodeRequest() {

        if (authenticationUILauncher == null) {
            logger.error("Unable to Get Token: AuthenticationUILauncher is Null");
            tokenListener.onTokenError("Unable to Get Token: AuthenticationUILauncher is Null");
            return;
        }
        String authCodeUri = getIDPUri();
        // Registered before start so callbacks from the launcher reach this instance.
        authenticationUILauncher.registerListener(this);
        authenticationUILauncher.start(authCodeUri, this.ticket.Metadata.UserName);
    }

    /**
     * Builds the base IDP URI
     *
     * @return idp uri
     */
    String getIDPUri() {
        String authCodeUri;
        authCodeUri = ticket.Route.Destination.IDPAddress;
        authCodeUri += "/oauth/authorize?response_type=code&client_id=" + clientId;
        redirectUri = getRedirectUri();
        authCodeUri += "&redirect_uri=" + redirectUri;
        return authCodeUri;
    }

    /**
     * Gets the redirect uri based on the userName in the ticket. Each userName keeps its own local port, so that
     * concurrent authorization requests for different users receive their auth codes on separate ports. When the
     * custom schema authentication mode is configured, the custom schema uri is used instead.
     *
     * @return redirect uri based on userName in ticket and port.
     */
    private String getRedirectUri() {
        String uri;
        String userName = this.ticket.Metadata.UserName;
        // The port is assigned before the mode check, so a port number is used up even when the
        // custom schema uri replaces the loopback one.
        int port = getOrAssignPortForUser(userName);
        uri = "http://127.0.0.1:" + port + "/";
        if (this.configuration != null && this.configuration.getUiSettings().getAuthenticationMode() == Settings.AuthenticationMode.DEFAULT_BROWSER_CUSTOM_SCHEMA) {
            uri = "com.dranotia.iss.lpmc:/oauth";
        }

        return uri;
    }

    /**
     * Checks if the user is in the port map. If it is, it returns that port. If it isn't, then it assigns the next
     * generated port to the user
     *
     * @param userName
     * @return Port to request client
     */
    private int getOrAssignPortForUser(String userName) {
        // For a user already present, this returns the stored port and counts as an access,
        // refreshing the entry's place in the eviction order.
        synchronized (USER_PORT_MAP) {
            return USER_PORT_MAP.computeIfAbsent(userName, k -> PORT_GENERATOR.getAndIncrement());
        }
    }

    /**
     * Saves the code and stops the UI Launcher and then gets the Token
     *
     * @param code authorization code
     */
    @Override
    public void onCodeReceived(String code) {

        // The code must be stored before getToken, which reads it from the authCode field.
        saveCodeAndStopAuthUiLauncher(code);
        // false routes the result to onTokenReceived; the resume variant passes true.
        getToken(false);
    }

    @Override
    public void onCodeReceivedResumePendingJobs(String code) {

        saveCodeAndStopAuthUiLauncher(code);
        getToken(true);
    }

    /**
     * Saves Code and stops auth launcher
     *
     * @param code authorization code
     */
    private void saveCodeAndStopAuthUiLauncher(String code) {

        logger.debug("Authorization code received");
        authCode = code;

        if (authenticationUILauncher != null) {
            authenticationUILauncher.stop();
        }
    }

    @Override
    public void onWebViewClosed() {

        logger.info("WebView closed");

        // Closing the web view is reported as an error, while browser timeout and browser error
        // below are reported as cancellations for that user.
        tokenListener.onTokenError("Cancelled Authentication");
    }

    @Override
    public void onDefaultBrowserTimeout(String aUsername) {
        logger.info("Browser Timeout.");
        tokenListener.onAuthCanceled(aUsername);
    }

    @Override
    public void onDefaultBrowserError(String aUsername) {
        logger.info("Browser Error.");
        tokenListener.onAuthCanceled(aUsername);
    }

   @Override
   public void onDefaultBrowserNoOp() {
       logger.info("Browser No Op");
   }

    @Override
    public void onDefaultBrowserShowOnly() {
        logger.info("Default Browser Show Only. Custom Schema expected");
    }

    /**
     * Makes a post request to get the AuthToken and returns the token to the listener or error message if the token
     * couldn't be retrieved
     */
    public void getToken(boolean resumePendingJobs) {

        if (restTemplate == null) {
            tokenListener.onTokenError("Unable to Get Token: restTemplate is NULL");
            return;
        }

        try {
            String tokenUrl = ticket.Route.Destination.IDPAddress + "/oauth/token";
            HttpHeaders headers = getHttpHeaders();
            MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
            params.add(GRANT_TYPE, "authorization_code");
            params.add("client_id", clientId);
            params.add("client_secret", clientSecret);
            params.add("code", authCode);
            // Reuses the redirect_uri sent to the authorize endpoint, so the two values match
            // even if this user's port entry was evicted from the map in between.
            params.add("redirect_uri", redirectUri != null ? redirectUri : getRedirectUri());

            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(params, headers);

            ResponseEntity<String> response = restTemplate.exchange(tokenUrl, HttpMethod.POST, entity, String.class);

            if (resumePendingJobs) {
                tokenListener.onTokenReceivedResumePendingJobs(response.getBody());

            } else {
                tokenListener.onTokenReceived(response.getBody());
            }
        } catch (ProxyAuthenticationRequiredException | ResourceAccessException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Failed to get AuthToken", e);
            tokenListener.onTokenError(e.getMessage());
        }
    }

    /**
     * Retrieves information about an authentication token and returns it as a {@link TokenInfo} object.
     *
     * @param token The {@link OauthToken} containing token details. It must not be null and should contain a valid
     *              access token.
     * @return A {@link TokenInfo} object containing details about the token, or null if the token is invalid, missing, or
     *         an error occurs. In case of a data center mismatch, it deletes the saved token and returns token info from
     *         a {@link DataCenterMismatchException}.
     * @throws ProxyAuthenticationRequiredException If proxy authentication is required but missing.
     * @throws ResourceAccessException              If there is an error accessing the token information resource.
     * @throws HttpServerErrorException             If the HTTP server returns an error response.
     */
    public TokenInfo getTokenInfo(final OauthToken token) {
        logger.info("Retrieving token info...");

        if (token == null || token.access_token == null) {
            logger.info("No token found. Cannot retrieve token info.");
            return null;
        }

        try {
            return fetchTokenInfo(token);
        } catch (ProxyAuthenticationRequiredException | ResourceAccessException | HttpServerErrorException e) {
            throw e;
        } catch (DataCenterMismatchException e) {
            logger.info("TokenInfo::Data Center mismatch, deleting saved token.");
            // Both the cached and the stored token are removed, so the mismatched token is not
            // reused on the next run.
            TokenCache.getInstance().deleteUserToken(this.ticket.Metadata.UserName);
            deleteToken(this.ticket);
            tokenListener.onTokenError(e.getMessage());
            // The caller still gets the token info from the exception, even though the listener
            // has been given an error.
            return e.getTokenInfo();
        } catch (Exception e) {
            logger.error("getTokenInfo::Exception", e);
            return null;
        }
    }

    /**
     * Sets the values of the Token Info like resource_owner_organization_id, email and the expiry flag
     *
     * @param tokenInfoValues (json string)
     */
    public TokenInfo setTokenInfoValues(String tokenInfoValues) {

        ObjectMapper mapper = new ObjectMapper();
        TokenInfo tokenInfo = null;

        try {
            tokenInfo = mapper.readValue(tokenInfoValues, TokenInfo.class);

            // Set the deserialization feature to ignore unknown properties
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

            // Check if the user is under the same Geo that is configured.
            JsonNode tokenInfoNode = mapper.readValue(tokenInfoValues, JsonNode.class);
            // The check runs before organization id, email and the expiry flag are set, so the
            // TokenInfo carried by the exception holds only what the first parse filled in.
            if (!isUserDataCenterSameAsConfiguredGeo(tokenInfoNode)) {
                // The expected value is ServerAddress with "/cpm" removed.
                String exceptionMessage = MessageFormat.format("Data Center mismatch. Expected: {0}, Actual: {1}", this.ticket.Route.Destination.ServerAddress.replace("/cpm", ""), tokenInfoNode.get(RESOURCE_OWNER).get(DATA_CENTER).asText());
                throw new DataCenterMismatchException(exceptionMessage, tokenInfo);
            }

            // A body without resource_owner, organization_id or email fails here with
            // NullPointerException, which is not caught in this method; through getTokenInfo it
            // turns into a null result.
            tokenInfo.resource_owner_organization_id = tokenInfoNode.get(RESOURCE_OWNER).get("organization_id").asText();
            tokenInfo.email = tokenInfoNode.get(RESOURCE_OWNER).get("email").asText();
            tokenInfo.isTokenExpired = false;

            if (isUrlUpdateRequired()) {
                logger.info("Generic server urls found, attempting to assign a geo...");
                this.configurationManager.updateServerUrlInConfig(tokenInfoNode.get(RESOURCE_OWNER).get(DATA_CENTER));
            }

            // Only the first organization id is persisted; later tokens never overwrite it.
            if (AppDataPersistence.getInstance().getOrganizationId() == null) {
                AppDataPersistence.getInstance().persistOrganizationId(tokenInfo.resource_owner_organization_id);
            }

            // System.setProperty rejects a null value, so a token info without resource_owner_id
            // throws NullPointerException here.
            System.setProperty("token.resource.owner.id", tokenInfo.resource_owner_id);
            logger.info("TokenInfo:resource_owner_organization_id: {}\nTokenInfo:email: {}\nTokenInfo:resource_owner_id: {}", tokenInfo.resource_owner_organization_id, tokenInfo.email, tokenInfo.resource_owner_id);

        } catch (ProxyAuthenticationRequiredException e) {
            logger.error("setTokenInfoValues::ProxyAuthenticationRequiredException", e);
            throw e;
        } catch (JsonProcessingException e) {
            // On a parse failure the result is null if the first read failed, and no listener is
            // notified.
            logger.error("setTokenInfoValues::JsonProcessingException", e);
        }
        return tokenInfo;
    }

    /**
     * Renews an expired OAuth token by sending a request to the token endpoint. The method exchanges a refresh token
     * for a new access token and returns the new OauthToken object
     *
     * @param expiredToken The expired OAuth token which will be used to obtain a new token
     * @return A new OAuth token if the renewal is successful, or null if the renewal fails
     * @throws ProxyAuthenticationRequiredException If proxy authentication is required to access the resource
     * @throws ResourceAccessException              If there is an issue accessing the resource
     */
    public OauthToken renewToken(OauthToken expiredToken) {
        OauthToken oauthToken = null;

        if (restTemplate == null) {
            logger.info("Unable to Renew Token: restTemplate is NULL");
            return null;
        }

        try {
            String tokenUrl = ticket.Route.Destination.IDPAddress + "/oauth/token";
            HttpHeaders headers = getHttpHeaders();

            // Prepare the body parameters
            MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
            params.add(GRANT_TYPE, "refresh_token");
            params.add("client_id", clientId);
            params.add("client_secret", clientSecret);
            // A null expiredToken fails here; the NullPointerException is caught below and the
            // method returns null.
            params.add("refresh_token", expiredToken.refresh_token);

            HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(params, headers);

            // Send request to renew the token
            ResponseEntity<String> response = restTemplate.exchange(tokenUrl, HttpMethod.POST, entity, String.class);

            ObjectMapper mapper = new ObjectMapper();
            // A body that does not parse as OauthToken is only logged and null is returned.
            oauthToken = mapper.readValue(response.getBody(), OauthToken.class);

        } catch (ProxyAuthenticationRequiredException | ResourceAccessException e) {
            throw e;
        } catch (Exception e) {
            logger.error(e);
        }
        return oauthToken;
    }

    public String getAuthCode() {
        return authCode;
    }

    /**
     * Creates and returns the HTTP headers for the OAuth authentication request. It sets the `Content-Type` header to
     * `application/x-www-form-urlencoded` and the `Accept` header to `application/json`
     *
     * @return The `HttpHeaders` object with the necessary headers for the authentication request
     */
    private HttpHeaders getHttpHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        headers.setAccept(List.of(MediaType.APPLICATION_JSON));
        return headers;
    }

    /**
     * Constructs a request to the token info API to retrieve token details and sets the token info values.
     *
     * @return A {@link TokenInfo} object containing token details, or null if the token info is not valid.
     * @throws ProxyAuthenticationRequiredException If proxy authentication is required but missing.
     * @throws ResourceAccessException              If there is an error accessing the token information resource.
     * @throws DataCenterMismatchException          If the token's data center does not match the expected data center.
     */
    private TokenInfo fetchTokenInfo(final OauthToken token) {
        TokenInfo tokenInfo = null;

        Route route = this.ticket.Route;
        String tokenInfoUrl = route.Destination.IDPAddress;
        tokenInfoUrl += "/oauth/token/info";

        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(List.of(MediaType.APPLICATION_JSON));
        headers.set("Authorization", token.token_type + " " + token.access_token);

        HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(headers);
        ResponseEntity<String> response = this.restTemplate.exchange(tokenInfoUrl, HttpMethod.GET, entity, String.class);

        String body = response.getBody();

        // A null or empty body leaves the result null and the cache untouched.
        if (body != null && !body.isEmpty()) {
            logger.info("Got valid token info");

            tokenInfo = setTokenInfoValues(body);

            if (this.ticket.Metadata != null) {
                TokenCache.getInstance().setTokenInfo(this.ticket.Metadata.UserName, tokenInfo);
            }

            // Applies only when the RestTemplate hands back a 400 or 401 response instead of
            // throwing; the info is already cached by then, and the flag is set on that same
            // cached object.
            HttpStatusCode statusCode = response.getStatusCode();
            if (statusCode.equals(HttpStatus.BAD_REQUEST) || statusCode.equals(HttpStatus.UNAUTHORIZED)) {
                tokenInfo.isTokenExpired = true;
            }
        }

        return tokenInfo;
    }

    /**
     * Checks to see if the urls are generic or not
     */
    private boolean isUrlUpdateRequired() {
        return !OSUtility.getInstance().isGeoSpecifiedInUrl(this.ticket.Route.Destination.IDPAddress) || !OSUtility.getInstance().isGeoSpecifiedInUrl(this.ticket.Route.Destination.ServerAddress);
    }

    private boolean isUserDataCenterSameAsConfiguredGeo(final JsonNode tokenInfo) {
        if (OSUtility.getInstance().isGeoSpecifiedInUrl(this.ticket.Route.Destination.ServerAddress) &&
                tokenInfo.get(RESOURCE_OWNER).get(DATA_CENTER) != null) {
            // A substring test: the data_center text must appear somewhere in ServerAddress. A
            // server address with no geo, or a token with no data_center, always counts as a
            // match.
            return this.ticket.Route.Destination.ServerAddress.contains(tokenInfo.get(RESOURCE_OWNER).get(DATA_CENTER).asText());
        }

        return true;
    }

    /**
     * Deletes saved token if a data center mismatch is found
     *
     * @param ticket JobTicket
     */
    private void deleteToken(final JobTicket ticket) {

        // The folder depends on whether the user folder mode is "Roaming"; the token is the file
        // named "token" in it.
        String tokenFile = OSUtility.getInstance().getTokenPath(ticket.Metadata.UserName, "Roaming".equalsIgnoreCase(this.configuration.getUserFolderDirectoryMode())) + File.separator + "token";
        TokenCache.getInstance().deleteUserToken(ticket.Metadata.UserName);

        try {
            // A failure to delete is only logged; the cache entry is already gone at this point.
            FileUtils.delete(new File(tokenFile));
        } catch (IOException e) {
            logger.error("Failed to delete token file", e);
        }
    }
}
