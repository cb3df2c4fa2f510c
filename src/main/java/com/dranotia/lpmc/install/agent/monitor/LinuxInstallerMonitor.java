package com.dranotia.lpmc.install.agent.monitor;

import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The install log on Linux is the installer's own output. The install succeeded only if the last
 * non-empty line of that log contains "Installation successful" (in any case). Any other last line,
 * or an empty log, is an error.
 */
public class LinuxInstallerMonitor implements InstallerMonitor {

    private static final String INSTALL_SUCCESS_MESSAGE = "installation successful";

    private final Logger logger = LoggerFactory.getLogger(LinuxInstallerMonitor.class);

    @Override
    public void checkInstallStatusFromLog(ApplicationState appState) throws IOException {
        String lastLine = "";
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(appState.installLogPath), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isBlank()) {
                    lastLine = line;
                }
            }
        }
        logger.info("Last line of install log: {}", lastLine);
        setInstallStatus(appState, lastLine.toLowerCase().contains(INSTALL_SUCCESS_MESSAGE));
    }
}
