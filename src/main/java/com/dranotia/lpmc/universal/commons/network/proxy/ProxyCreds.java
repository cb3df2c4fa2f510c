/*
 * Plain holder for the proxy user name and password that ProxyCredManager serializes.
 */
package com.dranotia.lpmc.universal.commons.network.proxy;

public class ProxyCreds {
    public String User;
    public String Password;
}
