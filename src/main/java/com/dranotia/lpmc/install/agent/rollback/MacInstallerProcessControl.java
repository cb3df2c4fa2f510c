/*
 * Treats an installer package as running when the shared PID lookup finds at least one PID for its
 * shortened name, and keeps the default terminate.
 */
package com.dranotia.lpmc.install.agent.rollback;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MacInstallerProcessControl implements InstallerProcessControl {

    private static final Logger LOGGER = LoggerFactory.getLogger(MacInstallerProcessControl.class);

    @Override
    public boolean isProcessRunning(String packageName) {
        List<String> pids = getPIDs(packageName);
        LOGGER.debug("isProcessRunning:{}", !pids.isEmpty());
        return !pids.isEmpty();
    }
}
