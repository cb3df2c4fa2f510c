/*
 * Supplies Linux proxy settings: the helper script command to run, and a proxy string looked up
 * from a JVM property, then environment variables, then the SystemProxy default.
 */
package com.dranotia.lpmc.universal.commons.network.proxy;

import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.io.File;
import java.util.Objects;

public class LinuxSystemProxy extends SystemProxy {
    /**
     * Read once per instance: the PROXY_SCRIPT_PATH environment variable wins, otherwise the
     * script is ".lpmc-getproxy.sh" in the binary location.
     */
    private final String proxyScriptPath = Objects.requireNonNullElseGet(System.getenv("PROXY_SCRIPT_PATH"),
            () -> OSUtility.getInstance().getBinaryLocation() + File.separator + ".lpmc-getproxy.sh");

    private static LinuxSystemProxy instance;

    private LinuxSystemProxy() {
    }

    public static LinuxSystemProxy getInstance() {
        if (instance == null) {
            instance = new LinuxSystemProxy();
        }
        return instance;
    }

    @Override
    public String[] getProxyScriptPath() {
        // The current user, when set, is passed as a second element after the script path.
        return isCurrentUserBlank() ? new String[] { proxyScriptPath } : new String[] { proxyScriptPath, currentUser };
    }

    @Override
    public String getProxyFromEnvironment() {
        // Lookup order is the WebproxySettings system property, then https_proxy, then http_proxy,
        // then the superclass; the first non-null value is returned.
        String envProxy = System.getProperty("WebproxySettings");
        if (envProxy == null) {
            envProxy = getServiceLevelProxy();
            if (envProxy == null) {
                envProxy = super.getProxyFromEnvironment();
            }
        }
        return envProxy;
    }

    private static String getServiceLevelProxy() {
        // Only the lowercase variable names are checked, and https_proxy takes precedence over
        // http_proxy.
        String envProxy = System.getenv("https_proxy");
        if (envProxy == null) {
            envProxy = System.getenv("http_proxy");
        }
        return envProxy;
    }
}
