/*
 * Treats an installer package as running when any PID is found for its shortened name, and follows
 * the shared terminate with a recovery command. The recovery command runs through the inherited
 * ProcessLauncher, which uses the Runtime passed to the constructor.
 */
package com.dranotia.lpmc.install.agent.rollback;

import com.dranotia.lpmc.install.agent.util.OSCommandFactory;
import com.dranotia.lpmc.universal.commons.utility.ProcessLauncher;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxInstallerProcessControl extends ProcessLauncher implements InstallerProcessControl {

    private static final Logger LOGGER = LoggerFactory.getLogger(LinuxInstallerProcessControl.class);

    public LinuxInstallerProcessControl(Runtime runtime) {
        super(runtime);
    }

    @Override
    public void terminate(String installPackage){
        InstallerProcessControl.super.terminate(installPackage);
        recover();
    }

    @Override
    public boolean isProcessRunning(String packageName) {
        List<String> pids = getPIDs(packageName);
        LOGGER.debug("isProcessRunning:{}", !pids.isEmpty());
        return !pids.isEmpty();
    }

    /**
     * Runs after the kill loop even when no PID was found, and calls waitForThreadToFinish before
     * terminate returns.
     */
    private void recover(){
        LOGGER.info("Recovering from interruption");
        setCommandWithParams(OSCommandFactory.getInstance().getRecoverCommand());
        start();
        waitForThreadToFinish();
        LOGGER.info("Recovery Finished");
    }
}
