/*
 * First update step: when the persisted state is INSTALL_AGENT_STARTUP it runs the platform
 * installer on that state, then persists INSTALLING and selects InstallingState as the next state;
 * otherwise the chain ends. execute must run before next, because next only hands over the
 * nextState field that execute set.
 */
package com.dranotia.lpmc.install.agent.state;

import com.dranotia.lpmc.install.agent.InstallAgent;
import com.dranotia.lpmc.install.agent.install.Installer;
import com.dranotia.lpmc.install.agent.util.OSCommandFactory;
import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.universal.commons.update.appstate.StatePersistence;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This state is first step in update. This launches the installer.
 */
public class InstallLaunchState implements AgentState {
    private final Logger logger = LoggerFactory.getLogger(InstallLaunchState.class);
    /**
     * Null until execute chooses a state, and reset to null when there is nothing to do.
     */
    AgentState nextState = null;

    @Override
    public void next(InstallAgent installAgent) {
        installAgent.setState(nextState);
    }

    @Override
    public void execute() {
        logger.info("InstallLaunchState -> begin");
        ApplicationState appState = StatePersistence.getInstance().loadState();
        if (appState != null && appState.currentState == ApplicationState.State.INSTALL_AGENT_STARTUP) {
            Installer installer = OSCommandFactory.getInstance().getInstaller();
            installer.install(appState);
            // Runs only after install returns, so INSTALLING is persisted after the installer has
            // been launched.
            setNextState(appState);
            logger.info("InstallLaunchState -> begin");
        } else {
            logger.info("We are not in INSTALL_AGENT_STARTUP state. Do nothing.");
            nextState = null;
        }
    }

    private void setNextState(ApplicationState appState) {
        logger.info("InstallLaunchState:setNextState: - start:{}", appState.currentState);
        nextState = new InstallingState();
        appState.currentState = ApplicationState.State.INSTALLING;
        // Saving INSTALLING is what lets the check on the loaded state in InstallingState.execute
        // pass.
        StatePersistence.getInstance().saveState(appState);
        logger.info("InstallLaunchState:setNextState: - end");
    }
}
