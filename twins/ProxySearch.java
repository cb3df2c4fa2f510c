/*
 * Prints the machine's proxy setting to standard output, reading it only on Windows from the
 * Internet Explorer configuration.
 */
package com.dranotia.lpmc.universal.commons.network.proxy;

import com.github.markusbernhardt.proxy.search.browser.ie.IEProxyConfig;
import com.github.markusbernhardt.proxy.search.browser.ie.IEProxySearchStrategy;
import com.github.markusbernhardt.proxy.util.PlatformUtil;

public class ProxySearch {

	public static void main(String[] args) {
		
		switch(PlatformUtil.getCurrentPlattform()){
		
		case MAC_OS:
			//TODO MacOSX Proxy Search not yet implemented
			System.out.println("Platform " + PlatformUtil.getCurrentPlattform() + "Not Yet Supported");
			break;
		
		case LINUX:
			//TODO Linux Proxy Search not yet implemented
			System.out.println("Platform " + PlatformUtil.getCurrentPlattform() + "Not Yet Supported");
			break;
			
		case WIN:
			IEProxySearchStrategy iePs = new IEProxySearchStrategy();
			IEProxyConfig ieCfg = iePs.readIEProxyConfig();
			// No configuration, or one with neither an auto-config URL nor a proxy, prints
			// NOProxy; if both are set, only the auto-config URL is printed.
			if(ieCfg==null)
			{
				System.out.println("NOProxy");
			}
			else if(ieCfg.getAutoConfigUrl()!=null)
			{
				System.out.println("AutoConfigURL:" + ieCfg.getAutoConfigUrl());
			}
			else if(ieCfg.getProxy()!=null)
			{
				System.out.println("ProxyServer:" + ieCfg.getProxy());
			}
			else{
				System.out.println("NOProxy");
			}
			break;
			
		// Any other platform gets this message, which does not include the platform name.
		default:
			System.out.println("Not Supported");
		
			
		}

	}

}
