package com.dranotia.lpmc.universal.commons.network.interceptor;

import com.dranotia.lpmc.universal.commons.utility.OSInfo;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.util.Optional;

import org.apache.hc.core5.http.EntityDetails;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.HttpRequestInterceptor;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rewrites the User-Agent header of every outgoing request to name the client version and
 * operating system.
 */
public class CustomHeaderInterceptor implements HttpRequestInterceptor {
    /**
     * Creates a logger instance to log statements related to this class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CustomHeaderInterceptor.class);

    /**
     * Template for the User-Agent header value.
     */
    private static final String HEADER_VALUE_TEMPLATE =
        "DranotiaPrintManagementClient/%s (%s OS/%s - %s)";

    /**
     * Header string for User-Agent.
     */
    private static final String USER_AGENT_HEADER = "User-Agent";

    /**
     * Processes each request to add custom headers.
     *
     * @param request - the incoming HTTP request.
     * @param entity  - the HTTP entity associated with the request (if any).
     * @param context - the context of the HTTP request.
     */
    @Override
    public void process(HttpRequest request, EntityDetails entity, HttpContext context) {
        // String which will hold the retrieved header value
        String userAgent = Optional.ofNullable(request.getHeaders(USER_AGENT_HEADER))
            .filter(headerArr -> headerArr.length > 0)
            .map(headerArr -> headerArr[0].getValue())
            .orElse("");

        LOGGER.debug("Existing User-Agent Header: {}", userAgent);
        // Only the first existing User-Agent value is kept, and it is wrapped inside the new one.
        // For example, version "1.2", existing "Java/17", OS "Linux" and OS version "5.4" give
        // "DranotiaPrintManagementClient/1.2 (Java/17 OS/Linux - 5.4)". With no existing header it
        // becomes "( OS/Linux - 5.4)".
        String userAgentValue = String.format(HEADER_VALUE_TEMPLATE,
            OSUtility.getInstance().getLPMCVersion().trim(),
            userAgent, OSInfo.OSName(), OSUtility.getInstance().getOSVersion());
        // setHeader replaces every User-Agent value. Processing the same request twice nests the
        // previous value again.
        request.setHeader(USER_AGENT_HEADER, userAgentValue);
        LOGGER.debug("Updated User-Agent: {}", userAgentValue);
    }
}
