/*
 * Watches an installation already launched: when the persisted state is INSTALLING it waits for
 * the install log to appear, waits for the installer process to end, reads the result from the log
 * and, on success, polls the services. The outcome is carried in appState.currentState, and
 * setNextState maps it to RestoreAfterSuccessfulUpgradeState on success, InstallerTerminationState
 * on timeout or ServiceRestoreState on error. Non-success outcomes are persisted as ROLLING_BACK;
 * next only hands over what execute chose.
 */
package com.dranotia.lpmc.install.agent.state;

import com.dranotia.lpmc.install.agent.InstallAgent;
import com.dranotia.lpmc.install.agent.monitor.InstallerMonitor;
import com.dranotia.lpmc.install.agent.monitor.InstallerMonitorFactory;
import com.dranotia.lpmc.install.agent.util.OSCommandFactory;
import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.universal.commons.update.appstate.StatePersistence;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitors installation log for results
 */
public class InstallingState implements AgentState {

    /**
     * One bound for two loops: up to 15 log checks 2 seconds apart, about 30 seconds, and up to 15
     * service checks 10 seconds apart, about 150 seconds.
     */
    private static final int MAX_RETRIES = 15;
    AgentState nextState = null;
    private final Logger logger = LoggerFactory.getLogger(InstallingState.class);

    @Override
    public void next(InstallAgent installAgent) {
        installAgent.setState(nextState);
    }

    @Override
    public void execute() {
        logger.info("InstallingState:execute - begin");
        ApplicationState appState = StatePersistence.getInstance().loadState();
        if (appState != null && appState.currentState == ApplicationState.State.INSTALLING) {
            logger.info("Current appState:{}", appState.currentState);
            logger.info("installPackagePath :{}", appState.installPackagePath);
	        try {
	        	InstallerMonitor monitor = InstallerMonitorFactory.create(appState.installType);
	        	logger.debug("creating installer monitor::{}", monitor);
			File installPackageFile = new File(appState.installPackagePath);
			logger.debug("creating installPackageFile ::{}", installPackageFile);
			if (installLogFileExist(appState.installLogPath)) {
				// A false return from the monitor is treated as a hung installer and recorded as
				// INSTALL_TIMEOUT.
				if (!monitor.waitForProcessToFinish(installPackageFile.getName())) {
					appState.currentState = ApplicationState.State.INSTALL_TIMEOUT;
				} else {
					// The result of reading the log is taken from appState.currentState just
					// after; only INSTALL_SUCCESS goes on to the service check.
					monitor.checkInstallStatusFromLog(appState);
					if (appState.currentState == ApplicationState.State.INSTALL_SUCCESS) {
						// A successful install still becomes INSTALL_ERROR when the services are
						// not all up after the polling.
						if (waitAndCheckServicesNotStarted(MAX_RETRIES, 10000)) {
							appState.currentState = ApplicationState.State.INSTALL_ERROR;
							logger.info("installed successfully but not all services started");
						}
					}
				}
			} else {
				logger.info("Unable to find install log file. There is something wrong with installer.");
				appState.currentState = ApplicationState.State.INSTALL_ERROR;
			}
	        } catch (IOException e) {
	            // An IOException is turned into INSTALL_ERROR, so it still reaches setNextState
	            // and goes to ServiceRestoreState like any other error.
	            appState.currentState = ApplicationState.State.INSTALL_ERROR;
	            logger.error("Failed to check for install logs", e);
	        } 
            
            setNextState(appState);
            logger.info("InstallingState:execute - end");
        } else {
            logger.info("We are not in INSTALLING state. Do nothing.");
            nextState = null;
        }
    }

    private boolean installLogFileExist(String installLogPath) {
        boolean result = false;
        // The file is rechecked on each pass with a 2-second pause between misses; the result
        // stays false after MAX_RETRIES misses.
        for (int retries = 0; retries < MAX_RETRIES; ++retries) {
            File installLogFile = new File(installLogPath);
            logger.debug("Checking for install log retry:{}", retries);
            if (installLogFile.exists()) {
                result = true;
                break;
            }
            OSCommandFactory.getInstance().pause(2000);
        }
        return result;
    }

    private void setNextState(ApplicationState appState) {
        logger.info("InstallingState:setNextState: - start:{}", appState.currentState);

        // A state that is neither timeout nor error leaves nextState as it was but is still
        // persisted as ROLLING_BACK.
        if (appState.currentState != ApplicationState.State.INSTALL_SUCCESS) {
            if (appState.currentState == ApplicationState.State.INSTALL_TIMEOUT) {
                nextState = new InstallerTerminationState();
            } else if (appState.currentState == ApplicationState.State.INSTALL_ERROR) {
                nextState = new ServiceRestoreState();
            }
            appState.currentState = ApplicationState.State.ROLLING_BACK;
            StatePersistence.getInstance().saveState(appState);
        } else {
            // The success path hands appState on without saving it here; the next state saves
            // UPDATED_STARTUP itself.
            nextState = new RestoreAfterSuccessfulUpgradeState(appState);
        }
        logger.info("InstallingState:setNextState: - end");
    }
}
