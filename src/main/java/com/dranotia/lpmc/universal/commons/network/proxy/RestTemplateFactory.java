package com.dranotia.lpmc.universal.commons.network.proxy;

import com.dranotia.lpmc.universal.commons.network.interceptor.CustomHeaderInterceptor;
import com.dranotia.lpmc.universal.commons.network.interceptor.LPMCRedirectStrategy;
import com.dranotia.lpmc.universal.commons.network.utility.ProxyUtility;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.impl.auth.BasicScheme;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.impl.routing.DefaultRoutePlanner;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.client5.http.ssl.DefaultClientTlsStrategy;
import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import org.apache.hc.client5.http.ssl.TrustAllStrategy;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.apache.hc.core5.ssl.SSLContexts;
import org.apache.hc.core5.util.TimeValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Builds the rest templates of the client. Cloud templates go through the OS proxy, which is looked
 * up for every request; the noop template talks to LAN devices directly.
 */
public class RestTemplateFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(RestTemplateFactory.class);

    private static RestTemplateFactory instance = null;

    protected RestTemplateFactory() {
    }

    /**
     * Created on first call, without locking.
     */
    public static RestTemplateFactory getInstance() {
        if (instance == null) {
            instance = new RestTemplateFactory();
        }
        return instance;
    }

    /**
     * Certificates are validated unless lpmc.configuration.certificateValidationSwitch is false.
     */
    public ProxyRestTemplate getProxyRestTemplate(String url) {
        LOGGER.debug("Creating proxy rest template for {}", url);
        boolean validateCertificates =
            Boolean.parseBoolean(System.getProperty("lpmc.configuration.certificateValidationSwitch", "true"));

        HttpClientBuilder httpClientBuilder = getHttpClientBuilder(validateCertificates)
            .setRedirectStrategy(new LPMCRedirectStrategy())
            .setRoutePlanner(new SystemProxyRoutePlanner());

        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory(httpClientBuilder.build());
        requestFactory.setHttpContextFactory((httpMethod, uri) -> getProxyAuthContext());
        return new ProxyRestTemplate(requestFactory);
    }

    /**
     * For devices on the local network: no proxy, and their (self-signed) certificates and host
     * names are not checked.
     */
    public RestTemplate getNoopRestTemplate() {
        return new RestTemplate(new HttpComponentsClientHttpRequestFactory(getHttpClientBuilder(false).build()));
    }

    /**
     * A pooled connection is checked before it is used again: a proxy may close the connection after
     * each response without saying so (tinyproxy does), and a POST sent on such a connection is not
     * retried.
     */
    private static HttpClientBuilder getHttpClientBuilder(boolean validateCertificates) {
        PoolingHttpClientConnectionManagerBuilder connectionManagerBuilder = PoolingHttpClientConnectionManagerBuilder.create()
            .setDefaultConnectionConfig(ConnectionConfig.custom()
                .setValidateAfterInactivity(TimeValue.ZERO_MILLISECONDS)
                .build());

        if (!validateCertificates) {
            try {
                final var tlsStrategy = new DefaultClientTlsStrategy(
                    SSLContexts.custom().loadTrustMaterial(null, TrustAllStrategy.INSTANCE).build(),
                    NoopHostnameVerifier.INSTANCE);

                connectionManagerBuilder.setTlsSocketStrategy(tlsStrategy);
            } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
                throw new SecurityException(e);
            }
        }
        return HttpClients.custom()
            .addRequestInterceptorLast(new CustomHeaderInterceptor())
            .setConnectionManager(connectionManagerBuilder.build());
    }

    /**
     * The proxy user and password go with the first request, unasked: a streamed body (the job upload)
     * cannot be sent a second time to answer the proxy's challenge. Without them the proxy's 407 reaches
     * ProxyRestTemplate, which starts the proxy login.
     */
    private static HttpContext getProxyAuthContext() {
        HttpClientContext context = HttpClientContext.create();
        SystemProxy proxy = ProxyUtility.getInstance().getOSProxy();
        String proxyHost = proxy.getHost();
        if (proxyHost != null && !proxyHost.isBlank() && proxy.getUsername() != null) {
            String proxyPassword = proxy.getPassword() == null ? "" : proxy.getPassword();
            BasicScheme basicScheme = new BasicScheme();
            basicScheme.initPreemptive(new UsernamePasswordCredentials(proxy.getUsername(), proxyPassword.toCharArray()));
            context.resetAuthExchange(new HttpHost(proxyHost, Integer.parseInt(proxy.getPort())), basicScheme);
        }
        return context;
    }

    /**
     * Routes each request through the OS proxy as it is at that moment. No proxy host means a
     * direct connection.
     */
    private static class SystemProxyRoutePlanner extends DefaultRoutePlanner {
        SystemProxyRoutePlanner() {
            super(null);
        }

        @Override
        protected HttpHost determineProxy(HttpHost target, HttpContext context) {
            SystemProxy proxy = ProxyUtility.getInstance().getOSProxy();
            String proxyHost = proxy.getHost();
            if (proxyHost == null || proxyHost.isBlank()) {
                return null;
            }
            return new HttpHost(proxyHost, Integer.parseInt(proxy.getPort()));
        }
    }
}
