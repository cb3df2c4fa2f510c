/*
 * Tries to recover services after a failed or timed-out install: it asks the health check to
 * restart services, polls up to five times two seconds apart and, if they are still down, restarts
 * them once more and checks again. When services are up it persists ROLLBACK_STARTUP and restarts
 * the main service, ending the chain; otherwise it selects FullRollbackState.
 */
package com.dranotia.lpmc.install.agent.state;

import com.dranotia.lpmc.install.agent.InstallAgent;
import com.dranotia.lpmc.install.agent.rollback.HealthCheckHandler;
import com.dranotia.lpmc.install.agent.rollback.InstallPackage;
import com.dranotia.lpmc.install.agent.rollback.ServiceControl;
import com.dranotia.lpmc.install.agent.util.OSCommandFactory;
import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.universal.commons.update.appstate.StatePersistence;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This state attempts to retry and restore the services
 */
public class ServiceRestoreState implements AgentState {
	
    private final Logger logger = LoggerFactory.getLogger(ServiceRestoreState.class);
    private static final int MAX_RETRIES = 5;
    
    private AgentState nextState = null;
    /**
     * Fetched when the state object is built and reused for every check and restart in execute.
     */
    private final HealthCheckHandler healthCheck = OSCommandFactory.getInstance().getHealthCheckHandler();
    
    @Override
    public void next(InstallAgent installAgent) {
        installAgent.setState(nextState);
    }

    @Override
    public void execute() {
        logger.info("Attempting to restore LPMC services.");
        ApplicationState appState = StatePersistence.getInstance().loadState();
        healthCheck.checkAndRestartServices();
        boolean allServicesStarted = healthCheck.allServicesStarted();
        // Up to 5 checks with 2-second pauses, about 10 seconds, before a second restart is tried.
        if (waitAndCheckServicesNotStarted(MAX_RETRIES, 2000)) {
            logger.info("Retry restarting services");
            healthCheck.checkAndRestartServices();
            allServicesStarted = healthCheck.allServicesStarted();
        } else {
            // A successful poll sets the flag to true, overriding the single check taken before
            // polling.
            allServicesStarted = true;
        }
        if (!allServicesStarted) {
        	// Launching Full Rollback State
	        nextState = new FullRollbackState(new InstallPackage());
        } else {
            logger.info("All LPMC services restored");
            nextState = null;
            appState.currentState = ApplicationState.State.ROLLBACK_STARTUP;
            StatePersistence.getInstance().saveState(appState);
            restartLPMCService();
        }
    }
    
    /**
     * Stops and then starts the service whose name the health check reports, through the platform
     * service controller.
     */
    private void restartLPMCService() {
        logger.debug("Restarting LPMC.");
        String lpmcService = healthCheck.getServiceName();
        ServiceControl serviceControl = OSCommandFactory.getInstance().getServiceController();
        serviceControl.stop(lpmcService);
        serviceControl.start(lpmcService);
    }

}
