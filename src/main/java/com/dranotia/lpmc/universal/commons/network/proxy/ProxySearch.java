package com.dranotia.lpmc.universal.commons.network.proxy;

import com.github.markusbernhardt.proxy.search.browser.ie.IEProxyConfig;
import com.github.markusbernhardt.proxy.search.browser.ie.IEProxySearchStrategy;
import com.github.markusbernhardt.proxy.util.PlatformUtil;

/**
 * This class implements simple proxy search functionality; only the Windows platform is supported.
 */
public class ProxySearch {
  /**
   * Reads the Internet Explorer proxy configuration and prints the auto config URL or proxy server found.
   */
  public static void main(String[] args) {
    // Prints exactly one line: "NOProxy", "AutoConfigURL:" followed by the URL, or "ProxyServer:"
    // followed by the proxy.
    switch (PlatformUtil.getCurrentPlattform()) {
      case WIN:
        IEProxySearchStrategy ieProxySearchStrategy = new IEProxySearchStrategy();
        IEProxyConfig ieProxyConfig = ieProxySearchStrategy.readIEProxyConfig();
        if (ieProxyConfig == null) {
          System.out.println("NOProxy");
        } else if (ieProxyConfig.getAutoConfigUrl() != null) {
          System.out.println("AutoConfigURL:" + ieProxyConfig.getAutoConfigUrl());
        } else if (ieProxyConfig.getProxy() != null) {
          System.out.println("ProxyServer:" + ieProxyConfig.getProxy());
        } else {
          System.out.println("NOProxy");
        }
        break;
      // macOS and Linux are recognised but not searched, and only a message is printed.
      case MAC_OS:
      case LINUX:
        System.out.println("Platform " +  PlatformUtil.getCurrentPlattform() + " Not Yet Supported");
        break;
      default:
        System.out.println("Not Supported");
        break;
    }
  }
}
