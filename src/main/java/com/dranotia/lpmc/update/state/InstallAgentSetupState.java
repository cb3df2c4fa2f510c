/*
 * Prepares the install agent by copying the bundled jre folder from the binary location to the
 * updater location, then copying the install agent itself. Nothing is persisted, and the next step
 * is always a fresh launch step using the JVM runtime.
 */
package com.dranotia.lpmc.update.state;

import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.update.processor.UpdateClientJobProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallAgentSetupState implements UpdateState {

    private final Logger logger = LoggerFactory.getLogger(InstallAgentSetupState.class);

    @Override
    public void execute(final ApplicationState appState, final String user) {
        logger.info("Setting up Install Agent");
        copyJREToUpdateLocation();
        copyInstallAgentToUpdateLocation();
    }

    @Override
    public void next(final UpdateClientJobProcessor handler) {
        handler.setState(new InstallAgentLaunchState(Runtime.getRuntime()));
    }

    private void copyInstallAgentToUpdateLocation() {
        OSUtility.getInstance().copyInstallAgent();
    }

    private void copyJREToUpdateLocation(){
        // Example: binary location /opt/app gives source /opt/app/jre, which is copied to the jre
        // folder under the updater location.
        String source = OSUtility.getInstance().getBinaryLocation() + "/jre";
        String dest = OSUtility.getInstance().getUpdaterLocation() + "/jre";
        OSUtility.getInstance().copyDirectory(source, dest);
    }
}
