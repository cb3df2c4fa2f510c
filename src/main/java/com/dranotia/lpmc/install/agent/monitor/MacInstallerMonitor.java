package com.dranotia.lpmc.install.agent.monitor;

import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;

import java.io.IOException;

/**
 * The install log on macOS is the output of "installer -pkg ... -verboseR". The install succeeded
 * only if a line of it reports "The install was successful."; anything else is an error.
 */
public class MacInstallerMonitor implements InstallerMonitor {

    private static final String INSTALL_SUCCESS_MESSAGE = "The install was successful.";

    @Override
    public void checkInstallStatusFromLog(ApplicationState appState) throws IOException {
        setInstallStatus(appState, logContains(appState.installLogPath, INSTALL_SUCCESS_MESSAGE));
    }
}
