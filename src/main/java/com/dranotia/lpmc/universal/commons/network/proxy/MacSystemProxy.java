/*
 * Supplies macOS proxy settings: the helper script in the binary location, run with no extra
 * arguments, and a proxy string from the WebproxySettings property or, when that is unset, the
 * SystemProxy default.
 */
package com.dranotia.lpmc.universal.commons.network.proxy;

import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.io.File;

public class MacSystemProxy extends SystemProxy {
    private final String proxyScriptPath = OSUtility.getInstance().getBinaryLocation() + File.separator +".lpmc-getproxy.sh";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static MacSystemProxy instance;

    private MacSystemProxy() {
    }

    public static MacSystemProxy getInstance() {
        if (instance == null) {
            instance = new MacSystemProxy();
        }
        return instance;
    }

    @Override
    public String[] getProxyScriptPath() {
        return new String[] { proxyScriptPath };
    }

    @Override
    public String getProxyFromEnvironment() {
        String envProxy = System.getProperty("WebproxySettings");
        if(envProxy == null) {
            envProxy = super.getProxyFromEnvironment();
        }
        return envProxy;
    }
}
