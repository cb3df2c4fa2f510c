/*
 * Controls Windows services through sc run under cmd.exe. Unlike the other controllers, it parses
 * the output of every command, including start and stop, with its own processResponse. Start waits
 * for the service to be stopped before sending sc start. Stop retries while sc reports the
 * stop-failure code and then waits for SERVICE_STOPPED. It keeps the base default of three polls
 * 15 seconds apart.
 */
package com.dranotia.lpmc.install.agent.rollback;

import static com.dranotia.lpmc.install.agent.rollback.ServiceStatus.SERVICE_ERROR;
import static com.dranotia.lpmc.install.agent.rollback.ServiceStatus.SERVICE_NOT_EXIST;
import static com.dranotia.lpmc.install.agent.rollback.ServiceStatus.SERVICE_RUNNING;
import static com.dranotia.lpmc.install.agent.rollback.ServiceStatus.SERVICE_STOPPED;
import static com.dranotia.lpmc.install.agent.rollback.ServiceStatus.SERVICE_STOP_FAILED;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsServiceControl extends ServiceControl {

    private static final String CMD_EXE_FILE = "cmd.exe";

    private final Logger logger = LoggerFactory.getLogger(WindowsServiceControl.class);

    @Override
    public String getState(String serviceName) {
        String[] command = {CMD_EXE_FILE, "/c", "sc", "query", serviceName};
        String state = executeCommand(command, serviceName, true);
        logger.debug("Get State for service: {} , state:{}", serviceName, state);
        return state;
    }

    @Override
    public void start(String serviceName) {
        logger.info("Starting service: {}", serviceName);
        // Any state other than SERVICE_STOPPED, including SERVICE_RUNNING, null or an error,
        // triggers up to three polls for SERVICE_STOPPED before sc start is sent.
        String[] command = {CMD_EXE_FILE, "/c", "sc", "start", serviceName};
        //wait for service to stop
        if (!SERVICE_STOPPED.equals(getState(serviceName))) {
            waitForState(SERVICE_STOPPED, serviceName);
        }
        String state = executeCommand(command, serviceName, true);
        logger.debug("After starting {} : {}", serviceName, state);
    }

    @Override
    public void stop(String serviceName) {
        logger.info("Stopping service: {}", serviceName);
        String[] command = {CMD_EXE_FILE, "/c", "sc", "stop", serviceName};
        String state;
        // There are at most three sc stop calls. The loop repeats only on SERVICE_STOP_FAILED and
        // pauses after each such result, so three failures cost three pauses. Any other result,
        // including null, ends the loop at once.
        int retries = 0;
        do {
            state = executeCommand(command, serviceName, true);
            if (!SERVICE_STOP_FAILED.equalsIgnoreCase(state)) {
                break;
            }
            pause();
            retries++;
            logger.debug("retrying to stop {} : {}", serviceName, state);
        }
        while (retries < 3);

        //wait for service to stop
        if (!SERVICE_STOPPED.equals(getState(serviceName))) {
            waitForState(SERVICE_STOPPED, serviceName);
        }

        String finalState = getState(serviceName);
        logger.debug("After stopping {} : {}", serviceName, finalState);
    }

    /**
     * Takes the first line that matches, checked in this order: a STATE line, OpenService error
     * 1060, any other OpenService failure, then ControlService error 1051. The 1060 test must come
     * before the general one, because that text also contains OpenService FAILED. No matching
     * line, or a read error, leaves the result null.
     */
    @Override
    protected String processResponse(BufferedReader response, String serviceName) {
        String line;
        String lineState = null;
        try {
            while (null != (line = response.readLine())) {
                if (line.contains("STATE")) {
                    lineState = getStateFromLine(line.trim());
                    break;
                }
                if (line.contains("OpenService FAILED 1060")) {
                    lineState = SERVICE_NOT_EXIST;
                    break;
                }
                if (line.contains("OpenService FAILED")) {
                    lineState = SERVICE_ERROR;
                    logger.error(line);
                    break;
                }
                if (line.contains("ControlService FAILED 1051")) {
                    lineState = SERVICE_STOP_FAILED;
                    logger.error(line);
                    break;
                }
            }
        } catch (IOException io) {
            logger.error("Unable to get service state", io);
        }
        return lineState;
    }

    /**
     * Keeps the last space-separated word of the trimmed line, for example RUNNING from "STATE :
     * RUNNING". Only STOPPED and RUNNING are mapped to constants; any other word is returned as
     * is.
     */
    private String getStateFromLine(String line) {
        String state = line.substring(line.lastIndexOf(" ")).trim();
        String stopState = "STOPPED";
        String runningState = "RUNNING";
        if (state.equals(stopState)) {
            state = SERVICE_STOPPED;
        } else if (state.equals(runningState)) {
            state = SERVICE_RUNNING;
        }
        return state;
    }

    /**
     * Not consulted: the processResponse override here calls neither this method nor getLineState.
     */
    @Override
    public File getServiceLocation(String serviceName) {
        return null;
    }

    @Override
    protected boolean getLineState(BufferedReader response, String serviceName) {
        return false;
    }
}
