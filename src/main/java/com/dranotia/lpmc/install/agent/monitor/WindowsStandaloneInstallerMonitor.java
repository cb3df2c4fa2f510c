package com.dranotia.lpmc.install.agent.monitor;

import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;

import java.io.IOException;

/**
 * A standalone install is an msi run with "msiexec /l*v". The install succeeded only if its
 * verbose log reports the status 0; anything else is an error.
 */
public class WindowsStandaloneInstallerMonitor implements InstallerMonitor {

    private static final String INSTALL_SUCCESS_MESSAGE = "Installation success or error status: 0.";

    @Override
    public void checkInstallStatusFromLog(ApplicationState appState) throws IOException {
        setInstallStatus(appState, logContains(appState.installLogPath, INSTALL_SUCCESS_MESSAGE));
    }
}
