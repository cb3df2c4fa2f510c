package com.dranotia.lpmc.install.agent.install;

import com.dranotia.lpmc.install.agent.util.LinuxCommandFactory;
import com.dranotia.lpmc.install.agent.util.OSCommandFactory;
import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the Linux commands from LinuxCommandFactory. The install command backgrounds
 * "sh <package> silent" inside "sh -c" and writes its output to the install log itself.
 */
public class LinuxInstaller implements Installer {

    private final Logger logger = LoggerFactory.getLogger(LinuxInstaller.class);
    private final ProcessBuilder processBuilder;

    public LinuxInstaller(ProcessBuilder processBuilder) {
        this.processBuilder = processBuilder;
    }

    @Override
    public void install(ApplicationState appState) {
        // The same log path the install command redirects to.
        appState.installLogPath = LinuxCommandFactory.getInstallLogPath(appState.newVersion);
        // Linux has a single package kind.
        appState.installType = ApplicationState.InstallType.STANDALONE;
        processBuilder.command(OSCommandFactory.getInstance()
                        .getInstallCommandAndParams(appState.installPackagePath, appState.newVersion))
                .directory(getInstallPackageWorkingDirectory(appState.installPackagePath));
        try {
            // sh exits as soon as the installer is started; its end is watched by the installer
            // monitor.
            processBuilder.start();
            logger.info("Installer launched: {}", processBuilder.command());
        } catch (IOException e) {
            logger.error("Failed to launch installer", e);
        }
    }

    @Override
    public String getInstallerGrepableProcessString(ApplicationState appState) {
        // The installer runs as "sh <package> silent", so the package file name is on its
        // command line.
        return new File(appState.oldInstallPackagePath).getName();
    }

    @Override
    public String getUninstallerGrepableProcessString(ApplicationState appState) {
        return LinuxCommandFactory.UNINSTALL_COMMAND;
    }
}
