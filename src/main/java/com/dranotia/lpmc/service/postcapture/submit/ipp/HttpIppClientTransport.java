package com.dranotia.lpmc.service.postcapture.submit.ipp;

import com.hp.jipp.encoding.IppInputStream;
import com.hp.jipp.encoding.IppOutputStream;
import com.hp.jipp.trans.IppClientTransport;
import com.hp.jipp.trans.IppPacketData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.DefaultClientTlsStrategy;
import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.InputStreamEntity;
import org.apache.hc.core5.ssl.SSLContexts;
import org.apache.hc.core5.ssl.TrustStrategy;
import org.apache.hc.core5.util.Timeout;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * IPP client transport that sends IPP requests as HTTP POST requests.
 * <p>
 * The body is the encoded IPP packet followed by the document data, if any. When secure sending is
 * requested, printer certificates are accepted without validation and host names are not verified.
 *
 */
public class HttpIppClientTransport implements IppClientTransport {

    /** The MIME type of IPP requests and responses. */
    private static final ContentType IPP_CONTENT_TYPE = ContentType.create("application/ipp");
    /** The connect timeout in milliseconds. */
    private static final int CONNECT_TIMEOUT_MILLI_SEC = 30000;

    /** Logger. */
    private final Logger logger = LogManager.getLogger();
    /** TLS strategy accepting any printer certificate, null when sending unsecured. */
    private final DefaultClientTlsStrategy tlsStrategy;

    /**
     * New instance of HttpIppClientTransport.
     *
     * @param secure TRUE to send over TLS (HTTPS), FALSE to use insecure HTTP
     */
    public HttpIppClientTransport(final boolean secure) {
        if (secure) {
            try {
                // Printer certificates are accepted without validation and host names are not verified
                final var acceptingTrustStrategy = (TrustStrategy) (chain, authType) -> true;
                final var sslContext = SSLContexts.custom().loadTrustMaterial(null, acceptingTrustStrategy).build();
                tlsStrategy = new DefaultClientTlsStrategy(sslContext, NoopHostnameVerifier.INSTANCE);
            } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
                throw new SecurityException(e);
            }
        } else {
            tlsStrategy = null;
        }
    }

    /**
     * Posts the IPP request, with its document data, to the given URI and reads the IPP response.
     *
     * @param uri     the printer URI
     * @param request the IPP request packet and optional document data
     * @return the IPP response packet
     * @throws IOException if the request cannot be sent, the HTTP status is not OK or the response is not
     *                     a valid IPP packet
     */
    @Override
    public IppPacketData sendData(final URI uri, final IppPacketData request) throws IOException {
        final var packetBytes = new ByteArrayOutputStream();
        try (IppOutputStream ippOutputStream = new IppOutputStream(packetBytes)) {
            ippOutputStream.write(request.getPacket());
        }

        InputStream body = new ByteArrayInputStream(packetBytes.toByteArray());
        if (request.getData() != null) {
            body = new SequenceInputStream(body, request.getData());
        }

        final var httpPost = new HttpPost(uri);
        // The length is unknown because of the document data, so the body is sent chunked
        httpPost.setEntity(new InputStreamEntity(body, -1, IPP_CONTENT_TYPE));

        logger.debug("Sending IPP request to {}", uri);
        try (CloseableHttpClient httpClient = createHttpClient()) {
            return httpClient.execute(httpPost, response -> {
                if (response.getCode() != HttpStatus.SC_OK) {
                    throw new IOException("IPP request to " + uri + " failed with HTTP status " + response.getCode());
                }
                final var responseBytes = EntityUtils.toByteArray(response.getEntity());
                final var ippInputStream = new IppInputStream(new ByteArrayInputStream(responseBytes));
                return new IppPacketData(ippInputStream.readPacket(), ippInputStream);
            });
        }
    }

    /**
     * Creates the HTTP client, using the accepting TLS strategy when sending securely.
     *
     * @return the HTTP client
     */
    private CloseableHttpClient createHttpClient() {
        final var connectionManagerBuilder = PoolingHttpClientConnectionManagerBuilder.create()
                .setDefaultConnectionConfig(ConnectionConfig.custom()
                        .setConnectTimeout(Timeout.ofMilliseconds(CONNECT_TIMEOUT_MILLI_SEC)).build());
        if (tlsStrategy != null) {
            connectionManagerBuilder.setTlsSocketStrategy(tlsStrategy);
        }
        return HttpClients.custom().setConnectionManager(connectionManagerBuilder.build()).build();
    }
}
