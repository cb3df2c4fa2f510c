/*
 * Step contract: execute performs the step's work, then next hands the processor the step that
 * follows.
 */
package com.dranotia.lpmc.update.state;

import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.update.processor.UpdateClientJobProcessor;

public interface UpdateState {
	void execute(final ApplicationState appState, final String user);
    void next(final UpdateClientJobProcessor handler);
}
