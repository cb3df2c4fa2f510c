/*
 * Pauses the cloud and hybrid print queues named in the LPMC configuration, pausing every known
 * queue of a kind when its configured name is null or empty. Failures are only logged, and next
 * always moves on to install agent setup, so the update continues even if no queue was paused.
 */
package com.dranotia.lpmc.update.state;

import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.universal.commons.utility.ConfigurationHelper;
import com.dranotia.lpmc.update.printqueue.PrintQueueService;
import com.dranotia.lpmc.update.processor.UpdateClientJobProcessor;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintQueuePauseState implements UpdateState {
    private final Logger logger = LoggerFactory.getLogger(PrintQueuePauseState.class);

	private final PrintQueueService printQueueService;
	
	public PrintQueuePauseState(final PrintQueueService printQueueService) {
		this.printQueueService = printQueueService;
	}

	@Override
	public void execute(final ApplicationState appState, final String user) {
		logger.info("Pausing the print queues");
        
        pausePrintQueues();
		
	}

	@Override
	public void next(final UpdateClientJobProcessor handler) {
        handler.setState(new InstallAgentSetupState());
	}

    private void pausePrintQueues() {
    	try {
    		LpmcConfiguration config =  ConfigurationHelper.getInstance().getLpmcConfiguration();
    		// A missing settings block skips that kind of queue; one try covers both kinds, so an
    		// exception while pausing cloud queues also skips the hybrid ones.
    		if (config.getCloudPrintSettings() != null) {
    			String cloudQueueName = config.getCloudPrintSettings().getQueueName();
    			pausePrintQueue(cloudQueueName, printQueueService.getAllCloudQueueNames());
    		}
    		
    		if (config.getHybridPrintSettings() != null) {
    			String hybridQueueName = config.getHybridPrintSettings().getQueueName();
    			pausePrintQueue(hybridQueueName, printQueueService.getAllHybridQueueNames());
    		}
		} catch (Exception e) {
			logger.error("Skip pausing print queue", e);
			
		}
    }
    
	private void pausePrintQueue(final String queueName, final List<String> knownQueueNames) {
		// Example: an empty hybrid name with known hybrid queues A and B pauses A and B; the name
		// Q pauses only Q, even if Q is not among the known names.
		if (queueName == null || queueName.isEmpty()) {
			pauseAllPrintQueues(knownQueueNames);
		} else {
			printQueueService.pause(queueName);
		}
	}

    private void pauseAllPrintQueues(List<String> queueNames) {
		for (final String queueName : queueNames) {
			printQueueService.pause(queueName);
		}
	}
}
