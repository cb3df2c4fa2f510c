/*
 * Controls launchd daemons: a daemon is loaded or unloaded from its plist under
 * /Library/LaunchDaemons/, and its state depends on whether pgrep finds the process name that
 * Constants maps to it. It uses three polls 30 seconds apart instead of the base defaults, so one
 * wait can last up to 90 seconds.
 */
package com.dranotia.lpmc.install.agent.rollback;

import static com.dranotia.lpmc.install.agent.rollback.ServiceStatus.SERVICE_RUNNING;
import static com.dranotia.lpmc.install.agent.rollback.ServiceStatus.SERVICE_UNKNOWN;

import com.dranotia.lpmc.install.agent.util.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MacServiceControl extends ServiceControl {

    private static final int MAC_MAX_RETRY_COUNT = 3;
    private static final int MAC_SLEEP_TIME_IN_MILLIS = 30 * 1000;
    private static final String SERVICE_PATH = "/Library/LaunchDaemons/";
    private static final String PLIST_EXTENSION = ".plist";

    private final Logger logger = LoggerFactory.getLogger(MacServiceControl.class);

    public MacServiceControl() {
        super(MAC_MAX_RETRY_COUNT, MAC_SLEEP_TIME_IN_MILLIS);
    }

    @Override
    public String getState(String serviceName) {
        // pgrep is given the mapped process name, not the daemon name that was passed in.
        String commandPart = "pgrep "+ getServiceNameFromLaunchDaemonName(serviceName);
        String[] command = {"/bin/sh", "-c", commandPart};
        return executeCommand(command, serviceName, true);
    }

    @Override
    public void start(String serviceName) {
        //for mac need to give the absolute path while loading a service.
        String commandPart  = SERVICE_PATH + serviceName + PLIST_EXTENSION;
        String[] command = {"launchctl", "load", "-w", commandPart};
        //-w used to enable the service
        String state = executeCommand(command, serviceName, false);
        // Polling for SERVICE_RUNNING happens only when launchctl ran and exited, which
        // executeCommand reports as SERVICE_UNKNOWN.
        if (state.equals(SERVICE_UNKNOWN)) {
            waitForState(SERVICE_RUNNING, serviceName);
        }
        String finalState = getState(serviceName);
        logger.debug("After starting {} : {}",  serviceName, finalState);
    }

    @Override
    public void stop(String serviceName) {
        String commandPart  = SERVICE_PATH + serviceName + PLIST_EXTENSION;
        String[] command = {"launchctl", "unload", "-w", commandPart};
        stopService(serviceName, command);
    }

    private String getServiceNameFromLaunchDaemonName(String launchDaemonName) {
        return Constants.MAC_LAUNCH_DAEMON_TO_SERVICE_MAP.get(launchDaemonName);
    }

    @Override
    public File getServiceLocation(String serviceName) {
        return new File(SERVICE_PATH + serviceName + PLIST_EXTENSION);
    }

    /**
     * Any output line from pgrep, which prints the matching PIDs, means running; no output means
     * stopped. processResponse has already confirmed that the plist exists.
     */
    @Override
    protected boolean getLineState(BufferedReader response, String serviceName) throws IOException {
        String line = response.readLine();
        return line != null;
    }
}
