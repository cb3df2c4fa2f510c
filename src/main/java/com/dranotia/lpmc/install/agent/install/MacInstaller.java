package com.dranotia.lpmc.install.agent.install;

import com.dranotia.lpmc.install.agent.util.OSCommandFactory;
import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.universal.commons.utility.ProcessLauncher;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the macOS commands from MacCommandFactory. The install command backgrounds "installer"
 * inside "sh -c" and writes its output to the install log itself.
 */
public class MacInstaller extends ProcessLauncher implements Installer {

    /**
     * The uninstall command runs this script from the binary location.
     */
    private static final String UNINSTALL_SCRIPT = "uninstall.sh";

    private final Logger logger = LoggerFactory.getLogger(MacInstaller.class);

    public MacInstaller(Runtime runtime) {
        super(runtime);
    }

    @Override
    public void install(ApplicationState appState) {
        // The same log path the install command redirects to.
        appState.installLogPath = OSUtility.getInstance().getLogFilesLocation() + "/install-" + appState.newVersion
                + "/install.log";
        appState.installType = ApplicationState.InstallType.STANDALONE;
        logger.info("Installing {}", appState.installPackagePath);
        setCommandWithParams(OSCommandFactory.getInstance()
                .getInstallCommandAndParams(appState.installPackagePath, appState.newVersion));
        start(getInstallPackageWorkingDirectory(appState.installPackagePath));
        // Only waits for the launch: sh exits as soon as the installer is started.
        waitForThreadToFinish();
    }

    @Override
    public String getInstallerGrepableProcessString(ApplicationState appState) {
        // "installer -pkg <package>" has the package file name on its command line.
        return new File(appState.oldInstallPackagePath).getName();
    }

    @Override
    public String getUninstallerGrepableProcessString(ApplicationState appState) {
        return UNINSTALL_SCRIPT;
    }
}
