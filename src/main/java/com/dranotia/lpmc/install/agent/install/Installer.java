package com.dranotia.lpmc.install.agent.install;

import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;

import java.io.File;

/**
 * Launches the platform installer for a downloaded package and names the installer processes, so
 * a monitor can wait for them.
 */
public interface Installer {

    /**
     * Starts the new package (installPackagePath, newVersion) without waiting for it. Sets
     * installLogPath and installType on the given state; the caller persists them.
     */
    void install(ApplicationState appState);

    /**
     * The string the process lookup searches for while the old package is reinstalled during a
     * full rollback.
     */
    String getInstallerGrepableProcessString(ApplicationState appState);

    /**
     * The string the process lookup searches for while the new package is uninstalled during a
     * full rollback.
     */
    String getUninstallerGrepableProcessString(ApplicationState appState);

    /**
     * Packages are run from the folder they were downloaded to.
     */
    default File getInstallPackageWorkingDirectory(String installPackagePath) {
        return new File(installPackagePath).getParentFile();
    }
}
