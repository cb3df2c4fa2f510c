/*
 * Supplies the Linux implementations that OSFactory.getInstance picks: a CUPS print queue service,
 * a systemd-based install agent handler built on the JVM Runtime, and no tray monitor.
 */
package com.dranotia.lpmc.update.factory;

import com.dranotia.lpmc.update.installagent.InstallAgentShutdownHandler;
import com.dranotia.lpmc.update.installagent.LinuxInstallAgentShutdownHandler;
import com.dranotia.lpmc.update.printqueue.CupsPrintQueueService;
import com.dranotia.lpmc.update.printqueue.PrintQueueService;
import com.dranotia.lpmc.update.systray.SysTrayMonitor;

public class LinuxFactory extends OSFactory {
	@Override
	public PrintQueueService getPrintQueueService() {
		return new CupsPrintQueueService();
	}

	@Override
	public InstallAgentShutdownHandler getInstallAgentHandler() {
		return new LinuxInstallAgentShutdownHandler(Runtime.getRuntime());
	}

	@Override
	public SysTrayMonitor getSysTrayMonitor() {
		// Callers get null here, so tray monitoring has to be skipped on Linux.
		return null;
	}
}
