/*
 * Declares the per-platform commands and helper objects the install agent needs, and picks the
 * subclass that matches the running system. getInstance caches the chosen factory in a static
 * field. stopServices and startServices then walk getServicesList through whichever ServiceControl
 * the subclass supplies.
 */
package com.dranotia.lpmc.install.agent.util;

import com.dranotia.lpmc.install.agent.install.Installer;
import com.dranotia.lpmc.install.agent.monitor.InstallerMonitor;
import com.dranotia.lpmc.install.agent.rollback.HealthCheckHandler;
import com.dranotia.lpmc.install.agent.rollback.InstallerProcessControl;
import com.dranotia.lpmc.install.agent.rollback.ServiceControl;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OSCommandFactory {

    private final Logger logger = LoggerFactory.getLogger(OSCommandFactory.class);

    private static final int SERVICE_START_WAIT_TIME = 10000;

    private static OSCommandFactory instance = null;

    public static OSCommandFactory getInstance() {
        if (instance == null) {
            // The checks run in the order win, mac, nux on the lower-cased os.name. If none
            // matches, instance stays null, null is returned and the next call tries again.
            final String os = System.getProperty("os.name").toLowerCase();
            if (os.contains("win")) {
                instance = new WindowsCommandFactory();
            } else if (os.contains("mac")) {
                instance = new MacCommandFactory();
            } else if (os.contains("nux")) {
                instance = new LinuxCommandFactory();
            }
        }

        return instance;
    }

    public abstract String[] getUninstallCommandAndParams(final String installPackagePath, final String version);

    public abstract String[] getInstallCommandAndParams(final String installPackagePath, final String version);

    public abstract InstallerMonitor getStandAloneMonitor();

    public abstract InstallerMonitor getCombinedMonitor();

    public abstract ServiceControl getServiceController();

    public abstract HealthCheckHandler getHealthCheckHandler();

    public abstract InstallerProcessControl getInstallerProcessControl();

    public abstract Installer getInstaller();

    public void stopServices() {
        for (final String service : getServicesList()) {
            logger.debug("unloading service:{}", service);
            // getServiceController is called again on each pass, so in the shown subclasses every
            // stop goes through a freshly built controller.
            getServiceController().stop(service);
        }
    }

    public void startServices() {
        for (final String service : getServicesList()) {
            logger.debug("starting service:{}", service);
            getServiceController().start(service);
            // wait for service to start
            for (int ctr = 0; ctr < 3; ctr++) {
                final String state = getServiceController().getState(service);
                if (Objects.equals(state, "SERVICE_RUNNING")) {
                    break;
                }
                pause(getWaitTime());
            }
        }
    }

    public abstract List<String> getServicesList();

    public int getWaitTime() {
        return SERVICE_START_WAIT_TIME;
    }

    public void pause(int timeInMillis) {
        try {
            Thread.sleep(timeInMillis);
        } catch (final InterruptedException e) {
            logger.error("Error on sleep", e);
            // Restoring the interrupt flag makes any later Thread.sleep throw at once, so the
            // remaining waits in startServices are cut short.
            Thread.currentThread().interrupt();
        }
    }

    public abstract String[] getRecoverCommand();

    public abstract String[] getPidsCommand(final String packageShortName);

    public abstract String[] getTerminateCommand(final String pid);
}
