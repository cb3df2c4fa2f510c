package com.dranotia.lpmc.install.agent.monitor;

import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The install log on macOS is the output of "installer -pkg ... -verboseR". The install succeeded
 * only if a line of it reports "The install was successful."; anything else is an error.
 */
public class MacInstallerMonitor implements InstallerMonitor {

    private static final String INSTALL_SUCCESS_MESSAGE = "The install was successful.";

    private final Logger logger = LoggerFactory.getLogger(MacInstallerMonitor.class);

    @Override
    public void checkInstallStatusFromLog(ApplicationState appState) throws IOException {
        if (logContains(appState.installLogPath, INSTALL_SUCCESS_MESSAGE)) {
            appState.currentState = ApplicationState.State.INSTALL_SUCCESS;
        } else {
            appState.currentState = ApplicationState.State.INSTALL_ERROR;
        }
        logger.info("Install status: {}", appState.currentState);
    }
}
