/*
 * Handles an install timeout by terminating the installer process, named by the file-name part of
 * the persisted install package path, and then always hands over to ServiceRestoreState, even when
 * no state was loaded.
 */
package com.dranotia.lpmc.install.agent.state;

import com.dranotia.lpmc.install.agent.InstallAgent;
import com.dranotia.lpmc.install.agent.util.OSCommandFactory;
import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.universal.commons.update.appstate.StatePersistence;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This state is used to terminate the installer in case the installation hangs.
 */
public class InstallerTerminationState implements AgentState {

    private final Logger logger = LoggerFactory.getLogger(InstallerTerminationState.class);

    @Override
    public void next(InstallAgent installAgent) {
        installAgent.setState(new ServiceRestoreState());
    }

    @Override
    public void execute() {
        logger.info("Terminating installer");
        ApplicationState appState = StatePersistence.getInstance().loadState();
        if (appState != null) {
            File installer = new File(appState.installPackagePath);
            // getName drops the directory, so a path such as /tmp/pkg/setup.bin gives setup.bin,
            // which is what terminate receives.
            OSCommandFactory.getInstance().getInstallerProcessControl().terminate(installer.getName());
        }
    }
}
