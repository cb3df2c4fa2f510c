package com.dranotia.lpmc.universal.commons.network.proxy;

import com.dranotia.lpmc.universal.commons.utility.OSInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the OS specific proxy lookups. The resolved proxy (host, port and credentials) is cached
 * for ProxyCacheResetIntervalInSeconds; the getters resolve it again once that time has passed.
 */
public abstract class SystemProxy {
    private static final Logger LOGGER = LoggerFactory.getLogger(SystemProxy.class);

    private static final long DEFAULT_PROXY_CACHE_RESET_INTERVAL_IN_SECONDS = 60L;

    private static final String DEFAULT_PROXY_PORT = "80";

    private static final String DEFAULT_HTTPS_PROXY_PORT = "443";

    private final ProxyCredManager proxyCredManager = new ProxyCredManager();

    /**
     * Time of the last resolution in milliseconds. Zero means the cache is empty.
     */
    private long lastResolvedTime = 0;

    protected String currentUser;

    String host;
    String port;
    String username;
    String password;

    protected SystemProxy() {
    }

    /**
     * Runs the OS proxy script and returns the first non-blank line it prints, or null when there
     * is no script or it prints nothing.
     */
    public String getProxyFromEnvironment() {
        String[] proxyScriptPath = getProxyScriptPath();
        if (proxyScriptPath.length == 0) {
            return null;
        }
        return OSInfo.executeCommand(proxyScriptPath, this::handleGetProxyResponse);
    }

    /**
     * @return the command that prints the OS proxy; empty when the OS has no proxy script
     */
    public String[] getProxyScriptPath() {
        return new String[0];
    }

    protected boolean isCurrentUserBlank() {
        return currentUser == null || currentUser.isBlank();
    }

    /**
     * A different user empties the cache, since the proxy lookup may depend on the user.
     */
    public void setCurrentUser(String currentUser) {
        if (!Objects.equals(this.currentUser, currentUser)) {
            this.currentUser = currentUser;
            lastResolvedTime = 0;
        }
    }

    /**
     * Resolves the proxy again, regardless of the cache. With IsProxyEnabled set to false no proxy
     * is used. Saved proxy login credentials replace those given in the proxy address.
     */
    public synchronized void onProxySettingsChange() {
        clearProxySettings();
        if (Boolean.parseBoolean(System.getProperty("IsProxyEnabled", "true"))) {
            String proxy = getProxyFromEnvironment();
            if (proxy != null && !proxy.isBlank()) {
                parseProxyString(proxy);
                ProxyCreds proxyCreds = proxyCredManager.getSavedProxyCreds();
                if (proxyCreds != null) {
                    username = proxyCreds.User;
                    password = proxyCreds.Password;
                }
            }
        }
        LOGGER.info("Proxy settings resolved, host: {} port: {}", host, port);
        lastResolvedTime = System.currentTimeMillis();
    }

    /**
     * Drops the cached proxy, so the next use resolves it again (e.g. after a failed request or
     * new proxy credentials).
     */
    public synchronized void resetProxySettings() {
        clearProxySettings();
        lastResolvedTime = 0;
    }

    public String getHost() {
        refreshIfExpired();
        return host;
    }

    public String getPort() {
        refreshIfExpired();
        return port;
    }

    public String getUsername() {
        refreshIfExpired();
        return username;
    }

    public String getPassword() {
        refreshIfExpired();
        return password;
    }

    /**
     * Fills host, port, username and password from a proxy address such as
     * http://user:pass@host:port, host:port or host. A missing port gives 80 (443 for https).
     */
    protected void parseProxyString(String proxyString) {
        String proxy = proxyString.trim();
        String scheme = null;
        int schemeEnd = proxy.indexOf("://");
        if (schemeEnd >= 0) {
            scheme = proxy.substring(0, schemeEnd);
            proxy = proxy.substring(schemeEnd + 3);
        }
        int userInfoEnd = proxy.lastIndexOf('@');
        if (userInfoEnd >= 0) {
            String userInfo = proxy.substring(0, userInfoEnd);
            proxy = proxy.substring(userInfoEnd + 1);
            int passwordStart = userInfo.indexOf(':');
            username = passwordStart >= 0 ? userInfo.substring(0, passwordStart) : userInfo;
            password = passwordStart >= 0 ? userInfo.substring(passwordStart + 1) : null;
        }
        int pathStart = proxy.indexOf('/');
        if (pathStart >= 0) {
            proxy = proxy.substring(0, pathStart);
        }
        int portStart = proxy.lastIndexOf(':');
        if (portStart >= 0) {
            host = proxy.substring(0, portStart);
            port = proxy.substring(portStart + 1);
        } else {
            host = proxy;
            port = "https".equalsIgnoreCase(scheme) ? DEFAULT_HTTPS_PROXY_PORT : DEFAULT_PROXY_PORT;
        }
    }

    private synchronized void refreshIfExpired() {
        long interval = Long.parseLong(System.getProperty("ProxyCacheResetIntervalInSeconds",
                String.valueOf(DEFAULT_PROXY_CACHE_RESET_INTERVAL_IN_SECONDS)));
        if (lastResolvedTime == 0 || System.currentTimeMillis() - lastResolvedTime >= interval * 1000) {
            onProxySettingsChange();
        }
    }

    private void clearProxySettings() {
        host = null;
        port = null;
        username = null;
        password = null;
    }

    private String handleGetProxyResponse(BufferedReader bufferedReader) {
        try {
            String line;
            while (null != (line = bufferedReader.readLine())) {
                if (!line.isBlank()) {
                    return line.trim();
                }
            }
        } catch (IOException e) {
            LOGGER.error("Error in handleGetProxyResponse ", e);
        }
        return null;
    }
}
