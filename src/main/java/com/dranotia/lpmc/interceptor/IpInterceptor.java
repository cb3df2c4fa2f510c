/*
 * Spring MVC interceptor that runs before a controller method and answers 403 to calls on the one
 * secured route pattern unless they come from a loopback address. Requests whose handler is not a
 * controller method are stopped outright, because returning false tells the dispatcher not to
 * continue.
 */
package com.dranotia.lpmc.interceptor;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.HandlerMapping;

@Component
public class IpInterceptor implements HandlerInterceptor {

    private static final Logger LOGGER = LogManager.getLogger();

    @Override
    public boolean preHandle(final HttpServletRequest request,
                             final HttpServletResponse response, final Object handler) {

        // Address of the direct peer of the connection, compared as an exact string.
        final String ipAddress = request.getRemoteAddr();
        final String endPoint = request.getRequestURI();

        if (handler instanceof HandlerMethod) {
            // The matched handler pattern must equal an entry, so other paths pass through.
            final Object pattern = request.getAttribute(HandlerMapping.BEST_MATCHING_PATTERN_ATTRIBUTE);
            // Spring sets this attribute to the matched route template; when it is absent the raw
            // request URI is compared instead.
            final String matchedPath = pattern != null ? pattern.toString() : endPoint;
            if (getSecuredEndpoints().contains(matchedPath) && !getAllowedIpAddresses().contains(ipAddress)) {
                LOGGER.debug("Restricted endPoint {} triggered from IP: {}", endPoint, ipAddress);
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                return false;
            }
            return true;
        } else {
            // Rejected here without logging and without setting a status.
            return false;
        }
    }

    private List<String> getSecuredEndpoints() {
        return List.of("/lpmc/universal/task");
    }

    private List<String> getAllowedIpAddresses() {
        // Both IPv6 loopback spellings are listed because matching is by exact text.
        return List.of("127.0.0.1", "0:0:0:0:0:0:0:1", "::1");
    }
}
