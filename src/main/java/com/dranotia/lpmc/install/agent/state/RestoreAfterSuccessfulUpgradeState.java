/*
 * Completes a successful upgrade: stops the services, persists UPDATED_STARTUP on the application
 * state handed in by InstallingState, starts the services again and then ends the chain through
 * next.
 */
package com.dranotia.lpmc.install.agent.state;

import com.dranotia.lpmc.install.agent.InstallAgent;
import com.dranotia.lpmc.install.agent.util.OSCommandFactory;
import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.universal.commons.update.appstate.StatePersistence;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Final step in update
 */
public class RestoreAfterSuccessfulUpgradeState implements AgentState {
    private final Logger logger = LoggerFactory.getLogger(RestoreAfterSuccessfulUpgradeState.class);
    /**
     * The same instance InstallingState evaluated, so its other fields are saved as they stood
     * there.
     */
    private final ApplicationState appState;

    public RestoreAfterSuccessfulUpgradeState(ApplicationState applicationState) {
        this.appState = applicationState;
    }

    @Override
    public void execute() {
        logger.debug("Stopping services-  start");
        OSCommandFactory.getInstance().stopServices();
        logger.debug("Stopping services-  end");
        // Saved between stop and start, so the stored state reads UPDATED_STARTUP by the time
        // services start again.
        appState.currentState = ApplicationState.State.UPDATED_STARTUP;
        StatePersistence.getInstance().saveState(appState);
        logger.info("setting state :{}", appState.currentState);
        logger.debug("Starting services-  start");
        OSCommandFactory.getInstance().startServices();
        logger.debug("Starting services-  end");
    }

    @Override
    public void next(InstallAgent installAgent) {
        installAgent.setState(null);
    }
}
