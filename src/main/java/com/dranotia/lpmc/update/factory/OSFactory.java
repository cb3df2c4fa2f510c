/*
 * Picks one platform factory from the os.name system property on first use and keeps it in a
 * static field, so later calls return the same object. The subclasses create the print queue,
 * install agent and tray objects, and updateApplicationState combines the install agent check with
 * the shared persisted state.
 */
package com.dranotia.lpmc.update.factory;

import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.universal.commons.update.appstate.StatePersistence;
import com.dranotia.lpmc.update.installagent.InstallAgentShutdownHandler;
import com.dranotia.lpmc.update.printqueue.PrintQueueService;
import com.dranotia.lpmc.update.systray.SysTrayMonitor;

public abstract class OSFactory {

	private static OSFactory instance = null;

	public static OSFactory getInstance() {

		// "Windows 10" lowercased becomes "windows 10" and matches "win"; a name matching none of
		// the three leaves instance null, so each later call repeats the check and returns null.
		if (instance == null) {

			String os = System.getProperty("os.name").toLowerCase();
			if (os.contains("win")) {
				instance = new WindowsFactory();
			}
			else if (os.contains("mac")) {
				instance = new MacFactory();
			}
			else if (os.contains("nux")) { // nux (linux)
				instance = new LinuxFactory();
			}
		}

		return instance;

	}

	public abstract PrintQueueService getPrintQueueService();

	public abstract InstallAgentShutdownHandler getInstallAgentHandler();
	
	public abstract SysTrayMonitor getSysTrayMonitor();	
	
	/**
	 * Update the application state to UPDATED_STARTUP
	 */
	public void updateApplicationState() {
		// Skips the state change unless at least one install agent process is found; a missing
		// saved state is also left untouched.
		if (getInstallAgentHandler().isInstallAgentRunning()) {
			ApplicationState currentState = StatePersistence.getInstance()
					.loadState();
			if (currentState != null) {
				currentState.currentState = ApplicationState.State.UPDATED_STARTUP;
				StatePersistence.getInstance().saveState(currentState);
			}
		}
	}

}
