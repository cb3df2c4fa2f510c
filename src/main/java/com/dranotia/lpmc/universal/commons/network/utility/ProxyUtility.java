/*
 * Picks the system proxy reader that matches the running OS through a shared instance created on
 * first use. getOSProxy tests Unix first and splits it by an environment variable, then tests Mac
 * and Windows.
 */
package com.dranotia.lpmc.universal.commons.network.utility;

import com.dranotia.lpmc.universal.commons.network.proxy.LinuxSystemProxy;
import com.dranotia.lpmc.universal.commons.network.proxy.MacSystemProxy;
import com.dranotia.lpmc.universal.commons.network.proxy.OptraSystemProxy;
import com.dranotia.lpmc.universal.commons.network.proxy.SystemProxy;
import com.dranotia.lpmc.universal.commons.network.proxy.WindowsSystemProxy;
import com.dranotia.lpmc.universal.commons.utility.OSInfo;

public class ProxyUtility {

	private static ProxyUtility instance = null;

	protected ProxyUtility() {}

	public static ProxyUtility getInstance() {
		if (instance == null) {
			instance = new ProxyUtility();
		}
		return instance;
	}

	public SystemProxy getOSProxy() {
		SystemProxy systemProxy = null;
		if (OSInfo.isUnix()) {
			// Only whether OPTRA_SERIAL_NUMBER is set matters, not its value; when it is set, the
			// Optra proxy is used instead of the Linux one.
			if (System.getenv("OPTRA_SERIAL_NUMBER") != null) {
				systemProxy = OptraSystemProxy.getInstance();
			} else {
				systemProxy = LinuxSystemProxy.getInstance();
			}
		} else if (OSInfo.isMac()) {
			systemProxy = MacSystemProxy.getInstance();
		} else if (OSInfo.isWindows()) {
			systemProxy = WindowsSystemProxy.getInstance();
		} else {
			// Any other OS fails, with the OS name as the message.
			throw new UnsupportedOperationException(OSInfo.OS());
		}
		return systemProxy;
	}



}
