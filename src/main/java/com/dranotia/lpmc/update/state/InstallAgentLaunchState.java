/*
 * Final update step: persists INSTALL_AGENT_STARTUP, then launches the OS-specific install agent
 * command from its launch folder through the inherited ProcessLauncher, and ends the chain.
 */
package com.dranotia.lpmc.update.state;

import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.universal.commons.update.appstate.StatePersistence;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.universal.commons.utility.ProcessLauncher;
import com.dranotia.lpmc.update.processor.UpdateClientJobProcessor;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallAgentLaunchState extends ProcessLauncher implements UpdateState {

    private final Logger logger = LoggerFactory.getLogger(InstallAgentLaunchState.class);
    
    public InstallAgentLaunchState(final Runtime runtime) {
    		super(runtime);
    }
    
	@Override
	public void execute(final ApplicationState appState, final String user) {
		logger.info("Launching Install Agent -> start");
		setInstallAgentStartupState(appState);
		var parentDir = new File(OSUtility.getInstance().getInstallAgentLaunchLocation());
		// The command must be set before start runs it with parentDir.
		setCommandWithParams(OSUtility.getInstance().getInstallAgentLaunchCommand());
		start(parentDir);
		logger.info("Launching Install Agent -> end");
		
	}

	@Override
	public void next(final UpdateClientJobProcessor handler) {
		// No step follows the launch; null is passed unconditionally.
		handler.setState(null);
	}
	
    private void setInstallAgentStartupState(final ApplicationState applicationState) {
        // Saved before launching, so the stored state already shows the agent startup.
        applicationState.currentState = ApplicationState.State.INSTALL_AGENT_STARTUP;
        StatePersistence.getInstance().saveState(applicationState);
    }

}
