/*
 * Controls systemd services: a service's state comes from filtering systemctl's unit list for its
 * name, and start and stop run systemctl and then poll with the default retry count and wait. A
 * service counts as existing only if its unit file is under /etc/systemd/system/; the inherited
 * processResponse checks this before reading any output.
 */
package com.dranotia.lpmc.install.agent.rollback;

import static com.dranotia.lpmc.install.agent.rollback.ServiceStatus.SERVICE_RUNNING;
import static com.dranotia.lpmc.install.agent.rollback.ServiceStatus.SERVICE_UNKNOWN;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxServiceControl extends ServiceControl {
    private static final String SERVICE_PATH = "/etc/systemd/system/";

    private final Logger logger = LoggerFactory.getLogger(LinuxServiceControl.class);

    @Override
    public String getState(String serviceName) {
        logger.info("getState: {}", serviceName);
        // The pipe needs a shell, so the command goes through /bin/sh -c, and the service name
        // becomes the grep pattern.
        String commandPart = "systemctl -all | grep " + serviceName;
        String[] command = {"/bin/sh", "-c", commandPart};
        return executeCommand(command, serviceName, true);
    }

    @Override
    public void start(String serviceName) {
        logger.info("Starting service: {}", serviceName);
        String[] command = {"systemctl", "start", serviceName};
        String state =executeCommand(command, serviceName, false);
        // Polling for SERVICE_RUNNING happens only when systemctl ran and exited, which
        // executeCommand reports as SERVICE_UNKNOWN. SERVICE_ERROR skips the polling.
        if (state.equals(SERVICE_UNKNOWN)) {
            waitForState(SERVICE_RUNNING, serviceName);
        }
        String finalState = getState(serviceName);
        logger.debug("After starting {} : {}",  serviceName, finalState);
    }

    @Override
    public void stop(String serviceName) {
        logger.info("Stopping service: {}", serviceName);
        String[] command = {"systemctl", "stop", serviceName};
        stopService(serviceName, command);
    }

    @Override
    public File getServiceLocation(String serviceName) {
        return new File(SERVICE_PATH + serviceName);
    }

    /**
     * Running means some output line contains both the service name and the word running. No
     * output, or no such line, means stopped.
     */
    @Override
    protected boolean getLineState(BufferedReader response, String serviceName) throws IOException {
        String line = response.readLine();
        if (null != line) {
            do {
                if (line.contains(serviceName) && line.contains("running")) {
                        return true;
                    }
            } while (null != (line = response.readLine()));
        }
        return false;
    }
}
