/*
 * Treats an installer package as running when the shared PID lookup returns any PID. On Windows
 * that lookup keeps only the first number of each output line.
 */
package com.dranotia.lpmc.install.agent.rollback;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsInstallerProcessControl implements InstallerProcessControl {

    private static final Logger LOGGER = LoggerFactory.getLogger(WindowsInstallerProcessControl.class);

    @Override
    public boolean isProcessRunning(String packageName) {
        List<String> pids = getPIDs(packageName);
        LOGGER.debug("isProcessRunning:{}", !pids.isEmpty());
        return !pids.isEmpty();
    }
}
