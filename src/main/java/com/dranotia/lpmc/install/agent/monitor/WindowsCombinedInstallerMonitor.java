package com.dranotia.lpmc.install.agent.monitor;

import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;

import java.io.IOException;

/**
 * A combined install is an exe installer run with "/quiet -l". The install succeeded only if its
 * log reports the exit code 0x0; anything else is an error.
 */
public class WindowsCombinedInstallerMonitor implements InstallerMonitor {

    private static final String INSTALL_SUCCESS_MESSAGE = "Exit code: 0x0";

    @Override
    public void checkInstallStatusFromLog(ApplicationState appState) throws IOException {
        setInstallStatus(appState, logContains(appState.installLogPath, INSTALL_SUCCESS_MESSAGE));
    }
}
