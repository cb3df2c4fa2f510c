/*
 * Carries out commands that arrive on the internal task endpoint and supplies the update-readiness
 * check. handleMessage dispatches a valid command by name to the logout handler, the call-home
 * poller or the remembered-printer store. checkForActiveJobs polls the local job count, sleeping
 * between checks, and reports as JSON whether any jobs remain. detachHybridJobs hands a stop event
 * to the shutdown processor.
 */
package com.dranotia.lpmc.service.web.internal;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dranotia.lpmc.event.ServiceStopEvent;
import com.dranotia.lpmc.event.processor.ShutdownProcessor;
import com.dranotia.lpmc.job.LocalJobManager;
import com.dranotia.lpmc.universal.commons.models.internal.InternalCommCommand;
import com.dranotia.lpmc.universal.commons.printer.PrinterAppDataPersistence;
import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.universal.commons.update.appstate.StatePersistence;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.update.CallHomePoller;
import com.dranotia.lpmc.update.userapp.NotificationUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class InternalTaskHandler {
	/**
	 * With 5000 ms sleeps, 12 retries bound the wait for active jobs at about 60 seconds.
	 */
	public static final int ACTIVE_JOB_CHECK_RETRY_LIMIT = 12;
	public static final int SLEEP_TIME = 5000;

    private final Logger logger = LogManager.getLogger();
    private final ShutdownProcessor shutdownProcessor;
	private final UserLogoutHandler userLogoutHandler;
	private final CallHomePoller callHomePoller;

    public InternalTaskHandler(final ShutdownProcessor shutdownProcessor, final UserLogoutHandler userLogoutHandler,
                               @Lazy CallHomePoller callHomePoller) {
        this.shutdownProcessor = shutdownProcessor;
        this.callHomePoller = callHomePoller;
        this.userLogoutHandler = userLogoutHandler;


    }

    /**
     * A null task, or one whose isValid check fails, is ignored, and unknown command names are
     * only logged. No command outcome is reported, because the reply is "{}" in every case.
     */
    public String handleMessage(final InternalCommCommand task) {
        logger.debug(task);

        if (task != null ) {
            if (task.isValid()){
                switch (task.getCommand()){
                    case "logout":
                        logout(task.getUser());
                        break;
                    case "checkForUpdate":
                        checkForUpdate(task.getUser());
                        break;
                    case "resetLastUsedPrinter":
                        PrinterAppDataPersistence.getInstance().removeRememberMeUser(task.getUser());
                        break;
                    default:
                        logger.warn("Unknown command: {}", task.getCommand());
                        break;
                }
            }


        }
        return "{}";
    }



	private void logout(final String user) {
        logger.info("logging out {}", user);
		userLogoutHandler.logout(user);
    }

    /**
     * Returns a JSON ReadyForUpdateResponse, or an empty string if serialization fails. Example: 2
     * jobs, then 0 after one wait, gives retry 1, ready true and error "None". Jobs present at all
     * 12 checks give 12 waits, ready false and error "Timeout", with the count from the check made
     * before the final wait.
     */
    public String checkForActiveJobs()  {
        logger.info("checkForActiveJobs");
        int retry = 0;
        int activeJobs;
        do {

            activeJobs = LocalJobManager.getInstance().getActiveJobCount();
            if (activeJobs > 0){
                logger.debug("There are still active jobs. Waiting until it completes");
                wait5Seconds();
                retry++;
            }
        }
        while (activeJobs > 0 && retry < ACTIVE_JOB_CHECK_RETRY_LIMIT);

        var response = new ReadyForUpdateResponse();
        response.setActiveJobsCount(activeJobs);
        response.setReadyForUpdate(activeJobs == 0);
        // retry reaches the limit only after a check that still found jobs, so "Timeout" always
        // comes with ready false.
        response.setError(retry < ACTIVE_JOB_CHECK_RETRY_LIMIT ? "None" : "Timeout");

        String responseStr = "";
        ObjectMapper obj = new ObjectMapper();
        try {
            responseStr = obj.writeValueAsString(response);
        } catch (JsonProcessingException e) {
            logger.error("Failed to write json object", e);
        }
        logger.debug("checkForActiveJobs: {}", responseStr);
        return responseStr;
    }

    /**
     * On interruption the thread's interrupt flag is restored and the wait ends early.
     */
    private void wait5Seconds() {
        try {
            Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {
			Thread.currentThread().interrupt();
            logger.error(e);
        }
    }

    public void detachHybridJobs(){
        logger.info("Detaching Hybrid Jobs");
        shutdownProcessor.processEvent(new ServiceStopEvent());
    }

    /**
     * Reloads the persisted application state on each call. With no local users nothing is shown.
     * In INVALID or POLLING state an on-demand call home runs for the user; in any other state the
     * user is told no update is available.
     */
    private void checkForUpdate(String user) {
        var appState = StatePersistence.getInstance().loadState();
        logger.info("Check for Update is invoke::current state:{}", appState.currentState);
        // If there are no local users then there is no point in checking for updates
        if(!OSUtility.getInstance().getLocalUsers().isEmpty()) {
            if (appState.currentState == ApplicationState.State.INVALID
                    || appState.currentState == ApplicationState.State.POLLING) {
                callHomePoller.callsHomeOnDemand(user);
            } else {
                NotificationUtil.getInstance().showNoUpdateNotification(user);
            }
        } else {
            logger.info("No local user found skipping no update prompt.");
        }
    }

}
