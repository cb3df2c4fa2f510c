/*
 * Runs the call-home cycle on one background thread. At startup it saves the next application
 * state and schedules a recurring CallHomeTask, and callsHomeOnDemand queues a one-off run for a
 * user on the same executor. Each task calls back here to fetch jobs and to reschedule itself, so
 * callsHomeTask and scheduleManager always hold the newest task and the current periodic schedule.
 */
package com.dranotia.lpmc.update;

import com.dranotia.lpmc.exception.InvalidTokenException;
import com.dranotia.lpmc.universal.commons.app.AppDataPersistence;
import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.universal.commons.update.appstate.StatePersistence;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.update.processor.JobHandler;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class CallHomePoller {

	private final Logger LOGGER = LoggerFactory.getLogger(CallHomePoller.class);

	private final JobHandler jobHandler;

	private final ScheduledExecutorService SCHEDULE_EXECUTOR;
	/**
	 * Tracks only the periodic schedule; one-off runs from callsHomeOnDemand are not tracked here.
	 */
	private ScheduledFuture<?> scheduleManager;
	private Runnable callsHomeTask;

	public CallHomePoller(final JobHandler jobHandler) {
		this.jobHandler = jobHandler;
		this.SCHEDULE_EXECUTOR = Executors.newScheduledThreadPool(1);
	}

	public void executeCallHomeOnStartup() {
		String appId = AppDataPersistence.getInstance().getApplicationId();
		ApplicationState appState = StatePersistence.getInstance().loadState();
		int frequencyInMinutes;

		LOGGER.info("Poller running - appId:{}", appId);

		OSUtility.getInstance().setManualUpdate(false);

		int cadence = OSUtility.getInstance().getPollingIntervalInMinutes();
		int startingFrequencyInMinutes = 1;

		// Normal startups are saved as POLLING and first call home after 1 minute, while a
		// rollback is saved as INVALID and first runs after a full cadence, e.g. minute 1 versus
		// minute 60 for cadence 60. Any other state builds no task, so nothing is scheduled unless
		// callsHomeTask was already set.
		if ((appState.currentState == ApplicationState.State.UPDATED_STARTUP)
				|| (appState.currentState == ApplicationState.State.POLLING)
				|| (appState.currentState == ApplicationState.State.INVALID)) {
			setState(ApplicationState.State.POLLING);
			frequencyInMinutes = cadence;
			setupCallHomeTask(frequencyInMinutes, null);
		} else if (appState.currentState == ApplicationState.State.ROLLBACK_STARTUP) {
			frequencyInMinutes = cadence;
			setupCallHomeTask(frequencyInMinutes, null);
			startingFrequencyInMinutes = frequencyInMinutes;
			LOGGER.debug("Update state to invalid");
			setState(ApplicationState.State.INVALID);
		}

		if (callsHomeTask != null) {
			scheduleManager = SCHEDULE_EXECUTOR.scheduleAtFixedRate(callsHomeTask, startingFrequencyInMinutes,
					cadence, TimeUnit.MINUTES);
		}
	}

	public void callsHomeOnDemand(final String user) {
		setupCallHomeTask(OSUtility.getInstance().getPollingIntervalInMinutes(), user);
		// Replaces callsHomeTask, so a later frequency change reschedules this task object, which
		// then behaves as a scheduled run because it clears its user after running.
		SCHEDULE_EXECUTOR.schedule(callsHomeTask, 0, TimeUnit.SECONDS);
	}

	private void setupCallHomeTask(final int frequencyInMinutes, final String callHomeByUser) {
		LOGGER.info("Calls home frequency is set to:{}", frequencyInMinutes);
		// The first lambda is a ThrowingFunction because triggerGetJobs throws IOException; its
		// apply rethrows such exceptions unchecked, and CallHomeTask.run catches them.
		callsHomeTask = new CallHomeTask(callHomeByUser, frequencyInMinutes, user -> {
			triggerGetJobs(user);
			return null;
		}, timeMinutes -> {
			changeCallHomeFrequency(timeMinutes);
			return null;
		});
	}

	private void setState(final ApplicationState.State state) {
		// Only currentState is set, so any other field such as updateJobId is saved with a new
		// object's default.
		ApplicationState applicationState = new ApplicationState();
		applicationState.currentState = state;
		StatePersistence.getInstance().saveState(applicationState);
	}

	private void changeCallHomeFrequency(final int timeMinutes) {
		if (scheduleManager != null) {
			// cancel(true) may interrupt a run in progress. Both the delay and the period are then
			// timeMinutes, e.g. 30 gives runs at minutes 30, 60, 90.
			scheduleManager.cancel(true);
		}

		scheduleManager = SCHEDULE_EXECUTOR.scheduleAtFixedRate(callsHomeTask, timeMinutes, timeMinutes,
				TimeUnit.MINUTES);
	}

	private void triggerGetJobs(final String user) throws IOException {
		// Skips when there are no local users, or when a named user is not among them; a null user
		// with users present still fetches jobs.
		if (OSUtility.getInstance().getLocalUsers().isEmpty()
				|| (user != null && !OSUtility.getInstance().getLocalUsers().containsKey(user))) {
			LOGGER.info("No user found skipping calls home.");
		} else {
			try {
				jobHandler.getJobs(user);
			} catch (InvalidTokenException | IOException e) {
				LOGGER.info("Invalid token received. Will retry getting jobs");
				jobHandler.getJobs(user);
			}
		}
	}
}
