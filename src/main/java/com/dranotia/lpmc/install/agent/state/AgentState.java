package com.dranotia.lpmc.install.agent.state;

import com.dranotia.lpmc.install.agent.InstallAgent;
import com.dranotia.lpmc.install.agent.rollback.HealthCheckHandler;
import com.dranotia.lpmc.install.agent.util.OSCommandFactory;

/**
 * This state interface is used for implementing the state pattern.
 */
public interface AgentState {
	
	/**
	 * Code that will determine and set next state goes here
	 */
	public void next(InstallAgent installAgent);
	
	/**
	 * Code to be executed in this state goes here
	 */
	public void execute();
	
	/**
	 * Polls the services up to maxRetries times, pausing waitTimeInMillis between checks.
	 * Returns true if the services did not all start.
	 */
	default boolean waitAndCheckServicesNotStarted(int maxRetries, int waitTimeInMillis) {
		HealthCheckHandler healthCheck = OSCommandFactory.getInstance().getHealthCheckHandler();
		boolean allServicesStarted = false;
		// With maxRetries of zero the loop never runs and the result is true, meaning not started.
		// A pause follows every failed check, including the last one, so the full wait is
		// maxRetries times waitTimeInMillis.
		for (int retry = 0; retry < maxRetries; retry++) {
			allServicesStarted = healthCheck.allServicesStarted();
			if (allServicesStarted) {
				break;
			}
			OSCommandFactory.getInstance().pause(waitTimeInMillis);
		}
		return !allServicesStarted;
	}
}
