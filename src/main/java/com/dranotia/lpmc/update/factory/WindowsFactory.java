/*
 * Supplies the Windows implementations that OSFactory.getInstance picks: a print queue service and
 * an install agent handler driven by the JVM Runtime, plus the tray monitor.
 */
package com.dranotia.lpmc.update.factory;

import com.dranotia.lpmc.update.installagent.InstallAgentShutdownHandler;
import com.dranotia.lpmc.update.installagent.WindowsInstallAgentShutdownHandler;
import com.dranotia.lpmc.update.printqueue.PrintQueueService;
import com.dranotia.lpmc.update.printqueue.WindowsPrintQueueService;
import com.dranotia.lpmc.update.systray.SysTrayMonitor;
import com.dranotia.lpmc.update.systray.WindowsSysTrayMonitor;

public class WindowsFactory extends OSFactory {
	@Override
	public PrintQueueService getPrintQueueService() {
		return new WindowsPrintQueueService(Runtime.getRuntime());
	}

	@Override
	public InstallAgentShutdownHandler getInstallAgentHandler() {
		return new WindowsInstallAgentShutdownHandler(Runtime.getRuntime());
	}

	@Override
	public SysTrayMonitor getSysTrayMonitor() {
		// Unlike the other getters, which build a new object on every call, this returns the
		// shared instance from WindowsSysTrayMonitor.getInstance.
		return WindowsSysTrayMonitor.getInstance();
	}	
}
