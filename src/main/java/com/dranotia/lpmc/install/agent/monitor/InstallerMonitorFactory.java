package com.dranotia.lpmc.install.agent.monitor;

import com.dranotia.lpmc.install.agent.util.OSCommandFactory;
import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;

/**
 * Picks the platform monitor for the kind of package that was installed.
 */
public final class InstallerMonitorFactory {

    private InstallerMonitorFactory() {
    }

    /**
     * A null install type, as in a state saved before the installer ran, gets the standalone
     * monitor.
     */
    public static InstallerMonitor create(ApplicationState.InstallType installType) {
        if (installType == ApplicationState.InstallType.COMBINED) {
            return OSCommandFactory.getInstance().getCombinedMonitor();
        }
        return OSCommandFactory.getInstance().getStandAloneMonitor();
    }
}
