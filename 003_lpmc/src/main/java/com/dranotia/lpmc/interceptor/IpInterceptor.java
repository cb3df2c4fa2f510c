package com.dranotia.lpmc.interceptor;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
public class IpInterceptor implements HandlerInterceptor {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Only the loopback address may call the listed endpoints; other callers get 403.
     */
    @Override
    public boolean preHandle(final HttpServletRequest request,
                             final HttpServletResponse response, final Object handler) {

        final String ipAddress = request.getRemoteAddr();
        final String endPoint = request.getRequestURI();

        // A handler that is not a controller method is refused, and no status is set for it.
        if (handler instanceof HandlerMethod) {
            // The URI must equal an entry exactly, so other paths pass through.
            if (getSecuredEndpoints().contains(request.getRequestURI()) && !getAllowedIpAddresses().contains(ipAddress)) {
                LOGGER.debug("Restricted endPoint {} triggered from IP: {}", endPoint, ipAddress);
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    private List<String> getSecuredEndpoints() {
        return List.of("/lpmc/universal/task");
    }

    private List<String> getAllowedIpAddresses() {
        return List.of("127.0.0.1");
    }
}
