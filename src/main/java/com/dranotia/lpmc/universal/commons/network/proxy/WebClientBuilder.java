/*
 * Builds a Spring WebClient that obtains OAuth2 access tokens with the client-credentials grant
 * and adds them to each request, over a Reactor Netty client that shares one timeout and uses the
 * operating system's proxy. build checks its inputs and creates an authorized-client manager
 * around a single in-memory registration whose id is the clientId. It wraps that manager in an
 * exchange filter function with the same id as default, then attaches the connector from
 * reactorClientHttpConnector. Each call creates its own registration repository and token cache,
 * so WebClients built here do not share tokens.
 */
package com.dranotia.lpmc.universal.commons.network.proxy;

import com.dranotia.lpmc.universal.commons.network.utility.ProxyUtility;

import io.netty.channel.ChannelOption;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;
import io.netty.resolver.DefaultAddressResolverGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.client.reactive.ReactorClientHttpConnector;
import org.springframework.security.oauth2.client.AuthorizedClientServiceOAuth2AuthorizedClientManager;
import org.springframework.security.oauth2.client.InMemoryOAuth2AuthorizedClientService;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientManager;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientProvider;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientProviderBuilder;
import org.springframework.security.oauth2.client.endpoint.RestClientClientCredentialsTokenResponseClient;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.oauth2.client.registration.InMemoryClientRegistrationRepository;
import org.springframework.security.oauth2.client.web.reactive.function.client.ServletOAuth2AuthorizedClientExchangeFilterFunction;
import org.springframework.security.oauth2.core.AuthorizationGrantType;
import org.springframework.security.oauth2.core.ClientAuthenticationMethod;
import org.springframework.web.client.RestClient;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.netty.http.client.HttpClient;
import reactor.netty.transport.ProxyProvider;

public class WebClientBuilder {
    private static final Logger LOGGER = LoggerFactory.getLogger(WebClientBuilder.class);

    /**
     * Only static factory methods are offered; the throwing constructor stops instantiation even
     * through reflection.
     */
    private WebClientBuilder() {
        throw new IllegalStateException("Illegal use of constructor");
    }

    /**
     * webClientTimeout is in milliseconds and sets the connect, response, read and write limits;
     * oauthTokenRestTemplate may be null, in which case the default token client is used.
     */
    public static WebClient build(String accessTokenUri, String clientId, String clientSecret, int webClientTimeout,
        ProxyRestTemplate oauthTokenRestTemplate) {
        validate(accessTokenUri, clientId, clientSecret, webClientTimeout);

        ServletOAuth2AuthorizedClientExchangeFilterFunction oAuth2Client =
            new ServletOAuth2AuthorizedClientExchangeFilterFunction(
                oauth2AuthorizedClientManager(accessTokenUri, clientId, clientSecret, oauthTokenRestTemplate));

        // Requests that do not name a client registration use this id, which matches the
        // registration built in oauth2AuthorizedClientManager; without it they would go out with
        // no token.
        oAuth2Client.setDefaultClientRegistrationId(clientId);

        // oauth2Configuration adds the filter to the builder together with its default request
        // attributes.
        return WebClient.builder().apply(oAuth2Client.oauth2Configuration())
            .clientConnector(reactorClientHttpConnector(webClientTimeout)).build();
    }

    /**
     * Checks run in the order credentials, token URI, timeout, so the first failing one decides
     * the message; blank strings count as missing, and a timeout of 0 is rejected while 1 passes.
     */
    private static void validate(String accessTokenUri, String clientId, String clientSecret, int webClientTimeout) {
        if (clientSecret == null || clientSecret.isBlank() || clientId == null || clientId.isBlank()) {
            throw new UnsupportedOperationException("Client Id and Secret are mandatory for Webclient creation");
        }

        if (accessTokenUri == null || accessTokenUri.isBlank()) {
            throw new UnsupportedOperationException("AccessTokenUri is mandatory for Webclient creation");
        }

        if (webClientTimeout <= 0) {
            throw new UnsupportedOperationException("Timeout cannot be less than or equal to Zero");
        }

    }

    private static OAuth2AuthorizedClientManager oauth2AuthorizedClientManager(String accessTokenUri, String clientId,
        String clientSecret, ProxyRestTemplate oauthTokenRestTemplate) {
        List<ClientRegistration> registrations = new ArrayList<>();
        // Registration id, client name and client id are all the clientId, and the secret is sent
        // in the form body (CLIENT_SECRET_POST) to the token URI.
        ClientRegistration clientRegistration = ClientRegistration.withRegistrationId(clientId)
            .authorizationGrantType(AuthorizationGrantType.CLIENT_CREDENTIALS).clientName(clientId).clientId(clientId)
            .clientSecret(clientSecret).tokenUri(accessTokenUri)
            .clientAuthenticationMethod(ClientAuthenticationMethod.CLIENT_SECRET_POST).authorizationUri(accessTokenUri)
            .build();

        registrations.add(clientRegistration);

        // The provider supports only the client-credentials grant.
        OAuth2AuthorizedClientProvider authorizedClientProvider =
            OAuth2AuthorizedClientProviderBuilder.builder().clientCredentials(clientCredentialsBuilder -> {
                // With a template, token responses come from a RestClient built on it, so the
                // token endpoint call uses that template's setup; otherwise the provider keeps its
                // default token client.
                if (oauthTokenRestTemplate != null) {
                    RestClientClientCredentialsTokenResponseClient defaultResponseClient =
                        new RestClientClientCredentialsTokenResponseClient();

                    defaultResponseClient.setRestClient(RestClient.builder(oauthTokenRestTemplate).build());
                    clientCredentialsBuilder.accessTokenResponseClient(defaultResponseClient);
                } else {
                    LOGGER.info("Custom rest template not provided for WebClient");
                }
            }).build();

        return getOAuth2AuthorizedClientManager(registrations, authorizedClientProvider);
    }

    private static AuthorizedClientServiceOAuth2AuthorizedClientManager getOAuth2AuthorizedClientManager(
        List<ClientRegistration> registrations, OAuth2AuthorizedClientProvider authorizedClientProvider) {
        // The in-memory authorized client service caches issued tokens per registration, so a
        // token is reused until it expires; this manager type works outside a servlet request.
        ClientRegistrationRepository clientRegistrationRepository =
            new InMemoryClientRegistrationRepository(registrations);

        AuthorizedClientServiceOAuth2AuthorizedClientManager oAuth2AuthorizedClientManager =
            new AuthorizedClientServiceOAuth2AuthorizedClientManager(clientRegistrationRepository,
                new InMemoryOAuth2AuthorizedClientService(clientRegistrationRepository));

        oAuth2AuthorizedClientManager.setAuthorizedClientProvider(authorizedClientProvider);

        return oAuth2AuthorizedClientManager;
    }

    private static ReactorClientHttpConnector reactorClientHttpConnector(int webClientTimeout) {
        // onProxySettingsChange is invoked before host, port and credentials are read, so the
        // values used are those present after that call.
        SystemProxy proxy = ProxyUtility.getInstance().getOSProxy();
        proxy.onProxySettingsChange();

        // One value sets all four limits: with 5000, connecting, waiting for a response, and read
        // or write idle time each time out after 5 seconds. DefaultAddressResolverGroup resolves
        // hosts through the JVM resolver rather than Netty's DNS client.
        HttpClient httpClient = HttpClient.create().option(ChannelOption.CONNECT_TIMEOUT_MILLIS, webClientTimeout)
            .responseTimeout(Duration.ofMillis(webClientTimeout)).doOnConnected(conn -> conn
                .addHandlerLast(new ReadTimeoutHandler(webClientTimeout, TimeUnit.MILLISECONDS))
                .addHandlerLast(new WriteTimeoutHandler(webClientTimeout, TimeUnit.MILLISECONDS)))
            .resolver(DefaultAddressResolverGroup.INSTANCE);

        // An HTTP proxy is set only when a non-blank host is known; the port string is parsed to
        // an int, and the username and password are handed to the proxy.
        if ((proxy.host != null) && (!proxy.host.isBlank())) {
            httpClient = httpClient.proxy(options -> options.type(ProxyProvider.Proxy.HTTP).host(proxy.host)
                .port(Integer.parseInt(proxy.port)).username(proxy.username).password(password -> proxy.password)
                .build());
        }

        return new ReactorClientHttpConnector(httpClient);
    }
}
