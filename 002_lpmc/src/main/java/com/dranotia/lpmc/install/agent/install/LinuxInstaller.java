package com.dranotia.lpmc.install.agent.install;

import com.dranotia.lpmc.install.agent.util.OSCommandFactory;
import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the Linux commands from LinuxCommandFactory. They are written for a shell
 * ("sh pkg silent > log &"), but no shell runs them here: the part before ">" is the command,
 * the word after ">" is the file its output goes to, and "&" means the process is not waited on.
 */
public class LinuxInstaller implements Installer {

    private static final String REDIRECT = ">";

    private final Logger logger = LoggerFactory.getLogger(LinuxInstaller.class);
    private final ProcessBuilder processBuilder;

    public LinuxInstaller(ProcessBuilder processBuilder) {
        this.processBuilder = processBuilder;
    }

    @Override
    public void install(ApplicationState appState) {
        String[] commandAndParams = OSCommandFactory.getInstance()
                .getInstallCommandAndParams(appState.installPackagePath, appState.newVersion);
        int redirect = Arrays.asList(commandAndParams).indexOf(REDIRECT);
        appState.installLogPath = commandAndParams[redirect + 1];
        // Linux has a single package kind.
        appState.installType = ApplicationState.InstallType.STANDALONE;
        // Errors go to the same log, so the log holds the installer's whole output.
        processBuilder.command(Arrays.copyOfRange(commandAndParams, 0, redirect))
                .directory(getInstallPackageWorkingDirectory(appState.installPackagePath))
                .redirectErrorStream(true)
                .redirectOutput(new File(appState.installLogPath));
        try {
            // start returns once the installer runs; its end is watched by the installer monitor.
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
        String[] commandAndParams = OSCommandFactory.getInstance()
                .getUninstallCommandAndParams(appState.installPackagePath, appState.newVersion);
        int redirect = Arrays.asList(commandAndParams).indexOf(REDIRECT);
        // "apt-get -y remove lpmc", the uninstall command without its output redirect.
        return String.join(" ", Arrays.copyOfRange(commandAndParams, 0, redirect));
    }
}
