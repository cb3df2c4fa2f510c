/*
 * Decides whether printing lets the update go on. It asks the internal task handler whether the
 * service is ready for an update and, if so, detaches hybrid jobs. Only when both succeed does
 * next hand over a print-queue pause step; otherwise it passes null. nextState is held between
 * execute and next.
 */
package com.dranotia.lpmc.update.state;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dranotia.lpmc.service.web.internal.InternalTaskHandler;
import com.dranotia.lpmc.service.web.internal.ReadyForUpdateResponse;
import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.update.factory.OSFactory;
import com.dranotia.lpmc.update.processor.UpdateClientJobProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PausePrintState implements UpdateState {
    private static final Logger LOGGER = LoggerFactory.getLogger(PausePrintState.class);
    private UpdateState nextState = null;
    private final InternalTaskHandler internalTaskHandler;

    public PausePrintState(final InternalTaskHandler internalTaskHandler) {
        this.internalTaskHandler = internalTaskHandler;
    }

    @Override
    public void execute(final ApplicationState appState, final String user) {
        LOGGER.info("PausePrintState:execute->start");

        // Cleared so that a step from an earlier run is not handed on after a failed check.
        nextState = null;
        if (checkForActivePrinting()) {
            if (detachHybridJobs()) {
                // Built here with the OS-specific print queue service from OSFactory.
                nextState = new PrintQueuePauseState(OSFactory.getInstance().getPrintQueueService());
            } else {
                LOGGER.info("PausePrintState:execute->detaching hybrid jobs failed");
            }
        } else {
            // Reached when the ready flag is false or the check failed.
            LOGGER.info("PausePrintState:execute->universal service still has pending jobs");
        }

        LOGGER.info("PausePrintState:execute->end");
    }

    @Override
    public void next(final UpdateClientJobProcessor handler) {
        handler.setState(nextState);
    }

    private boolean checkForActivePrinting() {
        LOGGER.debug("checkForActivePrinting");
        var result = false;
        try {
            var mapper = new ObjectMapper();
            // The handler's reply is parsed as ReadyForUpdateResponse; a failure in the call or
            // the parsing is logged and counts as not ready.
            var updateReadyResponse = mapper.readValue(internalTaskHandler.checkForActiveJobs(), ReadyForUpdateResponse.class);
            result = updateReadyResponse.isReadyForUpdate();
        } catch (Exception e) {
            LOGGER.error("Failed to check for active printing", e);
        }
        return result;
    }

    private boolean detachHybridJobs() {
        LOGGER.debug("detachHybridJobs");
        var result = false;
        try {
            internalTaskHandler.detachHybridJobs();
            // Success here means only that detachHybridJobs returned without throwing.
            result = true;
        } catch (Exception e) {
            LOGGER.error("Failed to detach hybrid jobs", e);
        }
        return result;
    }
}
