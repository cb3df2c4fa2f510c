/*
 * Runs one call-home cycle. It marks the run as manual or scheduled in the shared OSUtility,
 * fetches jobs only when the saved state is POLLING or INVALID, and then asks its owner to
 * reschedule if the polling interval has changed since the task was built. Both actions go through
 * the two functions passed in, so the task holds no scheduler itself.
 */
package com.dranotia.lpmc.update;

import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.universal.commons.update.appstate.StatePersistence;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.update.userapp.NotificationUtil;

import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.function.ThrowingFunction;

public class CallHomeTask implements Runnable {
	private final Logger LOGGER = LoggerFactory.getLogger(CallHomeTask.class);

	private String callHomeByUser;
	/**
	 * Fixed at construction, so every later run compares against this value, even after a
	 * reschedule with a new interval.
	 */
	private final int initialCadence;
	private final Function<String, Void> triggerGetJobs;
	private final Function<Integer, Void> changeCallHomeFrequency;

	public CallHomeTask(final String callHomeByUser, final int initialCadence,
			final ThrowingFunction<String, Void> triggerGetJobs,
			final Function<Integer, Void> changeCallHomeFrequency) {
		this.callHomeByUser = callHomeByUser;
		this.initialCadence = initialCadence;
		this.triggerGetJobs = triggerGetJobs;
		this.changeCallHomeFrequency = changeCallHomeFrequency;
	}

	@Override
	public void run() {
		try {
			if (callHomeByUser != null) {
				OSUtility.getInstance().setManualUpdate(true);
				LOGGER.info("Manual call home task started for {}.", callHomeByUser);
			} else {
				OSUtility.getInstance().setManualUpdate(false);
				LOGGER.info("Scheduled call home task started.");
			}

			ApplicationState appState = StatePersistence.getInstance().loadState();
			// call home task happens only when state is in POLLING or INVALID
			if (appState.currentState == ApplicationState.State.INVALID
					|| appState.currentState == ApplicationState.State.POLLING) {
				triggerGetJobs.apply(callHomeByUser);
			} else {
				LOGGER.info("Call home task skipped due to invalid state, current state: {}", appState.currentState);
				NotificationUtil.getInstance().showNoUpdateNotification(callHomeByUser);
			}
		} catch (Exception e) {
			LOGGER.error("Exception during polling", e);
			if (OSUtility.getInstance().isManualUpdate()) {
				NotificationUtil.getInstance().showRollbackNotification(callHomeByUser);
			}
		}

		// Check if there was an update to throttle
		if (initialCadence != OSUtility.getInstance().getPollingIntervalInMinutes()) {
			LOGGER.info("Calls home frequency change to:{}", OSUtility.getInstance().getPollingIntervalInMinutes());
			changeCallHomeFrequency.apply(OSUtility.getInstance().getPollingIntervalInMinutes());
		}

		// Set callhomeByuser reference to null to make sure on next cycle it will not
		// be executed manually
		callHomeByUser = null;
		LOGGER.info("Calls home task end, will wait for next interval {}.",
				OSUtility.getInstance().getPollingIntervalInMinutes());
	}
}
