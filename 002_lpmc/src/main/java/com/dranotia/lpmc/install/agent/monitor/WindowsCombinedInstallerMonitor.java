package com.dranotia.lpmc.install.agent.monitor;

import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A combined install is an exe installer run with "/quiet -l". The install succeeded only if its
 * log reports the exit code 0x0; anything else is an error.
 */
public class WindowsCombinedInstallerMonitor implements InstallerMonitor {

    private static final String INSTALL_SUCCESS_MESSAGE = "Exit code: 0x0";

    private final Logger logger = LoggerFactory.getLogger(WindowsCombinedInstallerMonitor.class);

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
