package com.dranotia.lpmc.universal.commons.network.proxy;

import com.dranotia.lpmc.universal.commons.network.interceptor.CustomHeaderInterceptor;
import com.dranotia.lpmc.universal.commons.network.interceptor.LPMCRedirectStrategy;
import com.dranotia.lpmc.universal.commons.network.utility.ProxyUtility;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.Credentials;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.impl.routing.DefaultRoutePlanner;
import org.apache.hc.client5.http.ssl.DefaultClientTlsStrategy;
import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import org.apache.hc.client5.http.ssl.TrustAllStrategy;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.apache.hc.core5.ssl.SSLContexts;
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
            .setRoutePlanner(new SystemProxyRoutePlanner())
            .setDefaultCredentialsProvider(RestTemplateFactory::getProxyCredentials);

        return new ProxyRestTemplate(new HttpComponentsClientHttpRequestFactory(httpClientBuilder.build()));
    }

    /**
     * For devices on the local network: no proxy, and their (self-signed) certificates and host
     * names are not checked.
     */
    public RestTemplate getNoopRestTemplate() {
        return new RestTemplate(new HttpComponentsClientHttpRequestFactory(getHttpClientBuilder(false).build()));
    }

    private static HttpClientBuilder getHttpClientBuilder(boolean validateCertificates) {
        HttpClientBuilder httpClientBuilder = HttpClients.custom()
            .addRequestInterceptorLast(new CustomHeaderInterceptor());

        if (!validateCertificates) {
            try {
                final var tlsStrategy = new DefaultClientTlsStrategy(
                    SSLContexts.custom().loadTrustMaterial(null, TrustAllStrategy.INSTANCE).build(),
                    NoopHostnameVerifier.INSTANCE);

                httpClientBuilder.setConnectionManager(PoolingHttpClientConnectionManagerBuilder.create()
                    .setTlsSocketStrategy(tlsStrategy)
                    .build());
            } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
                throw new SecurityException(e);
            }
        }
        return httpClientBuilder;
    }

    /**
     * Answers only challenges of the proxy itself, with the proxy user and password.
     */
    private static Credentials getProxyCredentials(AuthScope authScope, HttpContext context) {
        SystemProxy proxy = ProxyUtility.getInstance().getOSProxy();
        String proxyHost = proxy.getHost();
        if (proxyHost == null || proxy.getUsername() == null || !proxyHost.equalsIgnoreCase(authScope.getHost())) {
            return null;
        }
        String proxyPassword = proxy.getPassword() == null ? "" : proxy.getPassword();
        return new UsernamePasswordCredentials(proxy.getUsername(), proxyPassword.toCharArray());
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
