/*
 * Runs the platform's install or uninstall command for a package and waits for it, with the
 * command and working directory both taken from OSCommandFactory. Each call first validates its
 * arguments. It then sets the command on the inherited ProcessLauncher, starts it in the package's
 * working directory and calls waitForThreadToFinish before returning.
 */
package com.dranotia.lpmc.install.agent.rollback;

import com.dranotia.lpmc.install.agent.util.OSCommandFactory;
import com.dranotia.lpmc.universal.commons.utility.ProcessLauncher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallPackage extends ProcessLauncher {

    private final Logger logger = LoggerFactory.getLogger(InstallPackage.class);

    public InstallPackage() {
        super(Runtime.getRuntime());
    }

    public void uninstall(String installPackagePath, String version) {
        if(!areParametersValid(installPackagePath, version)) {
            logger.info("Uninstall parameters are invalid");
            return;
        }
        logger.info("Uninstalling {}", installPackagePath);
        setCommandWithParams(OSCommandFactory.getInstance().getUninstallCommandAndParams(installPackagePath, version));
        start(OSCommandFactory.getInstance().getInstaller().getInstallPackageWorkingDirectory(installPackagePath));
        waitForThreadToFinish();
    }

    public void install(String installPackagePath, String version) {
        if(!areParametersValid(installPackagePath, version)) {
            logger.info("Install parameters are invalid");
            return;
        }
        logger.info("Installing {}", installPackagePath);
        setCommandWithParams(OSCommandFactory.getInstance().getInstallCommandAndParams(installPackagePath, version));
        start(OSCommandFactory.getInstance().getInstaller().getInstallPackageWorkingDirectory(installPackagePath));
        waitForThreadToFinish();
    }

    /**
     * Both values must be non-null and non-empty. Otherwise install and uninstall only log a
     * message and return without launching anything.
     */
    private boolean areParametersValid(String installPackagePath, String version){
        return installPackagePath != null
                && !installPackagePath.isEmpty()
                && version != null
                && !version.isEmpty();
    }
}
