package com.dranotia.lpmc.helpers;

import com.github.markusbernhardt.proxy.ProxySearch;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.ProxySelector;
import java.net.URI;

/**
 * Sets the proxy of the whole UI process, so the web view reaches the server the same way the
 * service does.
 */
public class ProxyHelper {

    private static final int DEFAULT_PROXY_PORT = 80;

    private ProxyHelper() {
    }

    /**
     * The https_proxy variable wins over http_proxy. Without either, the proxy found by proxy-vole
     * (browser and OS settings) is used. Failures are printed and leave the proxy unchanged.
     */
    public static void setSystemProxy() {
        try {
            String envProxy = System.getenv("https_proxy");
            if (envProxy == null) {
                envProxy = System.getenv("http_proxy");
            }
            if (envProxy != null && !envProxy.isBlank()) {
                setProxyFromAddress(envProxy.trim());
            } else {
                ProxySelector proxySelector = ProxySearch.getDefaultProxySearch().getProxySelector();
                // proxy-vole gives null when no proxy is configured, so the default stays direct.
                if (proxySelector != null) {
                    ProxySelector.setDefault(proxySelector);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts http://user:pass@host:port as well as host:port. A missing port gives 80.
     */
    private static void setProxyFromAddress(String address) {
        URI proxyUri = URI.create(address.contains("://") ? address : "http://" + address);
        String host = proxyUri.getHost();
        String port = String.valueOf(proxyUri.getPort() == -1 ? DEFAULT_PROXY_PORT : proxyUri.getPort());

        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", port);

        String userInfo = proxyUri.getUserInfo();
        if (userInfo != null) {
            int passwordStart = userInfo.indexOf(':');
            String user = passwordStart >= 0 ? userInfo.substring(0, passwordStart) : userInfo;
            char[] password = passwordStart >= 0 ? userInfo.substring(passwordStart + 1).toCharArray() : new char[0];
            // Basic is disabled for HTTPS tunnels by default, so the credentials would never be sent.
            System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
            Authenticator.setDefault(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    if (getRequestorType() == RequestorType.PROXY) {
                        return new PasswordAuthentication(user, password);
                    }
                    return null;
                }
            });
        }
    }
}
