/*
 * Final rollback step: loads the persisted application state, uninstalls the new version's
 * package, records ROLLBACK_STARTUP, reinstalls the old version's package and then stops and
 * starts the services. The state loaded in execute is kept in fields so the two private helpers
 * can read package paths and versions from it, and each helper waits on the monitor for the
 * matching uninstaller or installer process. next always ends the state chain by setting a null
 * state.
 */
package com.dranotia.lpmc.install.agent.state;

import com.dranotia.lpmc.install.agent.InstallAgent;
import com.dranotia.lpmc.install.agent.monitor.InstallerMonitor;
import com.dranotia.lpmc.install.agent.monitor.InstallerMonitorFactory;
import com.dranotia.lpmc.install.agent.rollback.InstallPackage;
import com.dranotia.lpmc.install.agent.util.OSCommandFactory;
import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.universal.commons.update.appstate.StatePersistence;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This state is final state and it will remove the new and reinstall the old LPMC.
 */
public class FullRollbackState implements AgentState {
    private final Logger logger = LoggerFactory.getLogger(FullRollbackState.class);
    /**
     * Performs the uninstall and install calls; supplied by the caller, and ServiceRestoreState
     * passes a new instance.
     */
    private final InstallPackage installPackage;
    /**
     * Both this and appState are set at the start of execute, so the private helpers must only run
     * after that.
     */
    private InstallerMonitor monitor;
    private ApplicationState appState;

    public FullRollbackState(InstallPackage installPackage) {
        this.installPackage = installPackage;
    }

    @Override
    public void next(InstallAgent installAgent) {
        installAgent.setState(null);
    }

    @Override
    public void execute() {
        logger.info("Unable to restore LPMC services, Performing Full Rollback.");
        appState = StatePersistence.getInstance().loadState();
        monitor =  InstallerMonitorFactory.create(appState.installType);
        uninstallNewLPMC();
        // Persisted before the old package is reinstalled, so the stored state already reads
        // ROLLBACK_STARTUP while the old installer runs.
        appState.currentState = ApplicationState.State.ROLLBACK_STARTUP;
        StatePersistence.getInstance().saveState(appState);
        logger.info("setting state:{}", appState.currentState);
        reinstallOldLPMC();
        logger.debug("Stopping services-  start");
        // Services are stopped and then started once the reinstall process has been waited on.
        OSCommandFactory.getInstance().stopServices();
        logger.debug("Stopping services-  end");
        logger.debug("Starting services-  start");
        OSCommandFactory.getInstance().startServices();
        logger.debug("Starting services-  end");
    }
    
    private void uninstallNewLPMC() {
    	installPackage.uninstall(appState.installPackagePath, appState.newVersion);
    	// Waits on the monitor for the process named by the uninstaller's search string, built
    	// from appState, before execute goes on.
    	monitor.waitForProcessToFinish(OSCommandFactory.getInstance().getInstaller().getUninstallerGrepableProcessString(appState));
    }

    private void reinstallOldLPMC() {
        installPackage.install(appState.oldInstallPackagePath, appState.oldVersion);
        monitor.waitForProcessToFinish(OSCommandFactory.getInstance().getInstaller().getInstallerGrepableProcessString(appState));
    }
    
    
}
