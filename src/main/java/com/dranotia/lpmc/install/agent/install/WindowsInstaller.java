package com.dranotia.lpmc.install.agent.install;

import com.dranotia.lpmc.install.agent.util.OSCommandFactory;
import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.universal.commons.utility.ProcessLauncher;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the Windows commands from WindowsCommandFactory. An "exe" package is a combined installer
 * run with its own switches; any other package is a standalone msi run through msiexec.
 */
public class WindowsInstaller extends ProcessLauncher implements Installer {

    private static final String MSIEXEC = "msiexec";

    private final Logger logger = LoggerFactory.getLogger(WindowsInstaller.class);

    public WindowsInstaller(Runtime runtime) {
        super(runtime);
    }

    @Override
    public void install(ApplicationState appState) {
        String installLogDir = OSUtility.getInstance().getLogFilesLocation() + "/install-" + appState.newVersion;
        // The same log path the install command passes to the installer. Unlike the other
        // platforms, the command does not create its folder, so it is made here.
        appState.installLogPath = installLogDir + "/install.log";
        appState.installType = isExe(appState.installPackagePath)
                ? ApplicationState.InstallType.COMBINED : ApplicationState.InstallType.STANDALONE;
        try {
            Files.createDirectories(Paths.get(installLogDir));
        } catch (IOException e) {
            logger.error("Failed to create directory", e);
        }
        logger.info("Installing {}", appState.installPackagePath);
        setCommandWithParams(OSCommandFactory.getInstance()
                .getInstallCommandAndParams(appState.installPackagePath, appState.newVersion));
        // Only waits for the launch, not for the installer.
        start(getInstallPackageWorkingDirectory(appState.installPackagePath));
        waitForThreadToFinish();
    }

    /**
     * The process list shows image names only, so an msi install is seen as msiexec.
     */
    @Override
    public String getInstallerGrepableProcessString(ApplicationState appState) {
        if (isExe(appState.oldInstallPackagePath)) {
            return new File(appState.oldInstallPackagePath).getName();
        }
        return MSIEXEC;
    }

    @Override
    public String getUninstallerGrepableProcessString(ApplicationState appState) {
        if (isExe(appState.installPackagePath)) {
            return new File(appState.installPackagePath).getName();
        }
        return MSIEXEC;
    }

    /**
     * The same test WindowsCommandFactory uses to pick the command.
     */
    private boolean isExe(String installPackagePath) {
        return installPackagePath.endsWith("exe");
    }
}
