package com.dranotia.lpmc.install.agent.monitor;

import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A standalone install is an msi run with "msiexec /l*v". The install succeeded only if its
 * verbose log reports the status 0; anything else is an error.
 */
public class WindowsStandaloneInstallerMonitor implements InstallerMonitor {

    private static final String INSTALL_SUCCESS_MESSAGE = "Installation success or error status: 0.";

    private final Logger logger = LoggerFactory.getLogger(WindowsStandaloneInstallerMonitor.class);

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
