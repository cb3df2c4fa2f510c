/*
 * Supplies proxy settings from the WebproxySettings system property, then the https_proxy and
 * http_proxy environment variables; unlike the Linux variant there is no SystemProxy fallback, so
 * null comes back when none is set.
 */
package com.dranotia.lpmc.universal.commons.network.proxy;

public class OptraSystemProxy extends SystemProxy {
    private static OptraSystemProxy instance;

    public static OptraSystemProxy getInstance() {
        if (instance == null) {
            instance = new OptraSystemProxy();
        }
        return instance;
    }

    @Override
    public String getProxyFromEnvironment() {
        String envProxy = System.getProperty("WebproxySettings");
        if(envProxy == null){
            envProxy = getServiceLevelProxy();
        }
        return envProxy;
    }

    private static String getServiceLevelProxy() {
        String envProxy = System.getenv("https_proxy");
        if(envProxy == null){
            envProxy = System.getenv("http_proxy");
        }
        return envProxy;
    }
}
