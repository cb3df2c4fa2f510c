/*
 * Base for the platform service controllers: it runs OS commands, turns their output into
 * ServiceStatus strings and polls a service until it reaches an expected state. Subclasses supply
 * the state, start, stop and location commands plus a line test. Start and stop commands run
 * without reading output and return SERVICE_UNKNOWN, which is the signal to poll with
 * waitForState. Retry count and wait time are fixed per instance and default to three polls 15
 * seconds apart.
 */
package com.dranotia.lpmc.install.agent.rollback;

import static com.dranotia.lpmc.install.agent.rollback.ServiceStatus.SERVICE_ERROR;
import static com.dranotia.lpmc.install.agent.rollback.ServiceStatus.SERVICE_NOT_EXIST;
import static com.dranotia.lpmc.install.agent.rollback.ServiceStatus.SERVICE_RUNNING;
import static com.dranotia.lpmc.install.agent.rollback.ServiceStatus.SERVICE_STOPPED;
import static com.dranotia.lpmc.install.agent.rollback.ServiceStatus.SERVICE_UNKNOWN;

import com.dranotia.lpmc.install.agent.util.OSCommandFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ServiceControl {

    private final Logger logger = LoggerFactory.getLogger(ServiceControl.class);
    private static final int DEFAULT_MAX_RETRY_COUNT = 3;
    private static final int DEFAULT_SLEEP_TIME_IN_MILLIS = 15000; //15 sec
    private final int maxRetryCount;
    private final int sleepTimeInMillis;

    protected ServiceControl() {
        maxRetryCount = DEFAULT_MAX_RETRY_COUNT;
        sleepTimeInMillis = DEFAULT_SLEEP_TIME_IN_MILLIS;
    }

    protected ServiceControl(int maxRetryCount, int sleepTimeInMillis) {
        this.maxRetryCount = maxRetryCount;
        this.sleepTimeInMillis = sleepTimeInMillis;
    }

    public abstract String getState(String serviceName);

    public abstract void start(String serviceName);

    public abstract void stop(String serviceName);

    public abstract File getServiceLocation(String serviceName);

    protected abstract boolean getLineState(BufferedReader response, String serviceName) throws IOException;

    int getMaxRetryCount(){
        return maxRetryCount;
    }

    int getWaitTime(){
        return sleepTimeInMillis;
    }

    /**
     * Used by the Linux and Mac stop methods. It polls for SERVICE_STOPPED only when the stop
     * command ran and exited, then logs the final state.
     */
    protected void stopService(String serviceName, String[] command){
        String state =executeCommand(command, serviceName, false);
        if (state.equals(SERVICE_UNKNOWN)) {
            waitForState(SERVICE_STOPPED, serviceName);
        }
        String finalState = getState(serviceName);
        logger.debug("After stop {} : {}",  serviceName, finalState);
    }

    /**
     * With output processing, stdout is handed to processResponse and the process is not waited
     * for. Without it, the call waits for the process to exit and returns SERVICE_UNKNOWN. If the
     * command cannot start or the wait is interrupted, the result is SERVICE_ERROR, and the
     * interrupt flag is restored so callers can still see it. The process is destroyed in every
     * case.
     */
    protected String executeCommand(String[] command, String serviceName, boolean responseNeedProcessing) {
        Process process = null;
        String ret;
        try {
            process = Runtime.getRuntime().exec(command);
            if (responseNeedProcessing) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    ret = processResponse(reader, serviceName);
                    logger.debug("[ServiceControl][executeCommand] result: {}", ret);
                }
            } else{
                process.waitFor();
                ret = SERVICE_UNKNOWN;
            }
        } catch (IOException e) {
            logger.error("Failed to execute Command", e);
            ret = SERVICE_ERROR;
        } catch (InterruptedException e) {
            logger.error("[ServiceControl][executeCommand] Failed to wait : ", e);
            ret = SERVICE_ERROR;
            Thread.currentThread().interrupt();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return ret;
    }

    /**
     * A missing service file gives SERVICE_NOT_EXIST before any output is read. A positive
     * getLineState gives SERVICE_RUNNING, a read error gives SERVICE_ERROR, and anything else
     * gives SERVICE_STOPPED.
     */
    protected String processResponse(BufferedReader response, String serviceName) {
        String lineState = SERVICE_STOPPED;
        File serviceLoc = getServiceLocation(serviceName);
        try {
            if(!serviceLoc.exists()){
                lineState = SERVICE_NOT_EXIST;
            }
            else if (getLineState(response, serviceName)){
                    lineState = SERVICE_RUNNING;
            }
        } catch (IOException io) {
            logger.error("Unable to get service state", io);
            lineState = SERVICE_ERROR;
        }
        return lineState;
    }

    /**
     * Polls up to getMaxRetryCount times and pauses after every miss, including the last, so with
     * the defaults a state that is never reached costs 3 × 15 s = 45 s. Reaching the state ends
     * the loop without a pause. Nothing is returned, so callers read the state again afterwards.
     */
    void waitForState(String expectedState, String serviceName) {
        for (int retries = 0; retries < getMaxRetryCount(); retries++) {
            String state = getState(serviceName);
            logger.debug("waiting for service:{}, state:{}, current state:{}", serviceName, expectedState, state);
            if (state != null && state.equals(expectedState)) {
                break;
            }
            pause();
        }
    }

    void pause() {
        OSCommandFactory.getInstance().pause(getWaitTime());
    }
}
