package com.dranotia.lpmc.install.agent.monitor;

import com.dranotia.lpmc.install.agent.rollback.InstallerProcessControl;
import com.dranotia.lpmc.install.agent.util.OSCommandFactory;
import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Waits for an installer process to end and reads the result of the install from its log.
 */
public interface InstallerMonitor {

    Logger LOGGER = LoggerFactory.getLogger(InstallerMonitor.class);

    /**
     * 90 checks 10 s apart: an installer still running after about 15 minutes counts as hung.
     */
    int MAX_RETRIES = 90;
    int WAIT_TIME_IN_MILLIS = 10000;

    /**
     * Polls the process lookup until no process matches. Returns false if one still matches after
     * the last check, meaning the installer timed out.
     */
    default boolean waitForProcessToFinish(String grepableProcessString) {
        LOGGER.info("Waiting for {} to finish", grepableProcessString);
        InstallerProcessControl processControl = OSCommandFactory.getInstance().getInstallerProcessControl();
        for (int retry = 0; retry < MAX_RETRIES; retry++) {
            if (!processControl.isProcessRunning(grepableProcessString)) {
                LOGGER.info("{} finished", grepableProcessString);
                return true;
            }
            OSCommandFactory.getInstance().pause(WAIT_TIME_IN_MILLIS);
        }
        LOGGER.info("Timed out waiting for {}", grepableProcessString);
        return false;
    }

    /**
     * Sets currentState to INSTALL_SUCCESS or INSTALL_ERROR from the log at installLogPath.
     */
    void checkInstallStatusFromLog(ApplicationState appState) throws IOException;

    /**
     * Sets currentState to INSTALL_SUCCESS if the install succeeded, otherwise to INSTALL_ERROR.
     */
    default void setInstallStatus(ApplicationState appState, boolean succeeded) {
        appState.currentState = succeeded ? ApplicationState.State.INSTALL_SUCCESS : ApplicationState.State.INSTALL_ERROR;
        LOGGER.info("Install status: {}", appState.currentState);
    }

    /**
     * True if any line of the log contains the text.
     */
    default boolean logContains(String logPath, String text) throws IOException {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(logPath), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
