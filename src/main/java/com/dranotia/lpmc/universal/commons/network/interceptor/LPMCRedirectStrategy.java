package com.dranotia.lpmc.universal.commons.network.interceptor;

import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.net.URI;

import org.apache.hc.client5.http.impl.DefaultRedirectStrategy;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the default redirect handling and also records each redirect target in OSUtility.
 */
public class LPMCRedirectStrategy extends DefaultRedirectStrategy {

    /**
     * Logger object for this class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(
        LPMCRedirectStrategy.class);

    /**
     * Intercepts the request/response execution to grab the URI which the user was redirected to.
     * 
     * @param request - the request.
     * 
     * @param response - the response.
     * 
     * @param context - the context which holds all the cached data relevant to this request.
     * 
     * @return the redirected URI.
     * 
     * @throws HttpException if redirect is invalid.
     */
    @Override
    public URI getLocationURI(final HttpRequest request, final HttpResponse response, 
        final HttpContext context) throws HttpException  {
        
        // The object which will provide the redirected URI.
        URI redirectedURI = super.getLocationURI(request, response, context);
        LOGGER.debug("Redirected URI: {}", redirectedURI);
        // super throws HttpException for an invalid redirect before this line, so only URIs it
        // accepted are recorded.
        OSUtility.getInstance().setRedirectedUri(redirectedURI);

        return redirectedURI;
    }
}
