package com.dranotia.lpmc.service.postcapture.submit.ipp;

/**
 * Factory that creates IPP infrastructure.
 *
 */
public final class IppClientTransportFactory {

    /**
     * Private non-instantiable constructor.
     */
    private IppClientTransportFactory() {
    }

    /**
     * Creates an HTTP IPP client transport, configured to optional use TLS  (HTTPS).
     * @param isSecure TRUE to enable TLS, FALSE to use insecure HTTP
     *
     * @return HTTP IPP client transport, configured for HTTPS if isSecure is TRUE
     */

    public static HttpIppClientTransport createIppClientTransport(final boolean isSecure) {
        return new HttpIppClientTransport(isSecure);
    }

}
