/*
 * Supplies the macOS implementations that OSFactory.getInstance picks; print queues go through the
 * same CUPS service as Linux, while the install agent handler uses launchctl.
 */
package com.dranotia.lpmc.update.factory;

import com.dranotia.lpmc.update.installagent.InstallAgentShutdownHandler;
import com.dranotia.lpmc.update.installagent.MacInstallAgentShutdownHandler;
import com.dranotia.lpmc.update.printqueue.CupsPrintQueueService;
import com.dranotia.lpmc.update.printqueue.PrintQueueService;
import com.dranotia.lpmc.update.systray.SysTrayMonitor;

public class MacFactory extends OSFactory {
	@Override
	public PrintQueueService getPrintQueueService() {
		return new CupsPrintQueueService();
	}

	@Override
	public InstallAgentShutdownHandler getInstallAgentHandler() {
		return new MacInstallAgentShutdownHandler(Runtime.getRuntime());
	}

	@Override
	public SysTrayMonitor getSysTrayMonitor() {
		// Returns null, like Linux, so callers must check before using a tray monitor.
		return null;
	}

}
