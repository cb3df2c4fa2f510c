/*
 * Supplies the macOS versions of the commands and helper objects the abstract OSCommandFactory
 * declares. Install runs the system installer tool on the package against the root volume.
 * Uninstall runs uninstall.sh from the binary location with the transitionUniversalToUniversal
 * argument. Both go through sh -c with a trailing & so the call returns at once, and both write to
 * a per-version log folder created beforehand. Helper getters build a new object on every call,
 * and shellQuote wraps every value spliced into a shell string.
 */
package com.dranotia.lpmc.install.agent.util;

import com.dranotia.lpmc.install.agent.install.Installer;
import com.dranotia.lpmc.install.agent.install.MacInstaller;
import com.dranotia.lpmc.install.agent.monitor.InstallerMonitor;
import com.dranotia.lpmc.install.agent.monitor.MacInstallerMonitor;
import com.dranotia.lpmc.install.agent.rollback.HealthCheckHandler;
import com.dranotia.lpmc.install.agent.rollback.InstallerProcessControl;
import com.dranotia.lpmc.install.agent.rollback.MacHealthCheckHandler;
import com.dranotia.lpmc.install.agent.rollback.MacInstallerProcessControl;
import com.dranotia.lpmc.install.agent.rollback.MacServiceControl;
import com.dranotia.lpmc.install.agent.rollback.ServiceControl;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MacCommandFactory extends OSCommandFactory {

    private final Logger logger = LoggerFactory.getLogger(MacCommandFactory.class);

    @Override
    public String[] getUninstallCommandAndParams(final String installPackagePath, final String version) {
        final String rollbackLogPath =
                OSUtility.getInstance().getLogFilesLocation() + "/rollback-" + version + "/uninstall.log";
        createDirectoryIfNotExist(OSUtility.getInstance().getLogFilesLocation() + "/rollback-" + version);
        // Only standard output goes to the uninstall log here; with no 2>&1, error output goes
        // wherever the sh process's own error stream points.
        final String buildCmd = shellQuote(OSUtility.getInstance().getBinaryLocation() + "/uninstall.sh")
                + " transitionUniversalToUniversal > " + shellQuote(rollbackLogPath) + " &";
        return new String[] { "sh", "-c", buildCmd };
    }

    @Override
    public String[] getInstallCommandAndParams(final String installPackagePath, final String version) {
        final String installLogPath = OSUtility.getInstance().getLogFilesLocation() + "/install-" + version + "/install.log";
        // A creation failure is only logged in createDirectoryIfNotExist, so the command is still
        // built and its redirect then fails in the shell.
        createDirectoryIfNotExist(OSUtility.getInstance().getLogFilesLocation() + "/install-" + version);

        // Run through a shell so the output redirect and backgrounding take effect
        final String buildCmd = "installer -pkg " + shellQuote(installPackagePath) + " -target / -verboseR > "
                + shellQuote(installLogPath) + " 2>&1 &";
        return new String[] { "sh", "-c", buildCmd };
    }

    @Override
    public InstallerMonitor getStandAloneMonitor() {
        return new MacInstallerMonitor();
    }

    @Override
    public InstallerMonitor getCombinedMonitor() {
        return new MacInstallerMonitor();
    }

    @Override
    public ServiceControl getServiceController() {
        return new MacServiceControl();
    }

    @Override
    public HealthCheckHandler getHealthCheckHandler() {
        return new MacHealthCheckHandler();
    }

    @Override
    public InstallerProcessControl getInstallerProcessControl() {
        return new MacInstallerProcessControl();
    }

    @Override
    public Installer getInstaller() {
        return new MacInstaller(Runtime.getRuntime());
    }


    private void createDirectoryIfNotExist(final String pathStr) {
        final Path path = Paths.get(pathStr);
        if (!Files.exists(path)) {
            try {
                Files.createDirectories(path);
            } catch (final IOException ie) {
                logger.error("Failed to create directory", ie);
            }
        }
    }

    private static String shellQuote(final String value) {
        // Closes the quote, writes an escaped quote and reopens, so a'b becomes 'a'\''b' and sh
        // reads it as the literal a'b.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public List<String> getServicesList() {
        return Constants.MAC_LAUNCH_DAEMONS;
    }

    @Override
    public String[] getRecoverCommand() {
        // Returns an empty array, so callers get no recovery step on macOS.
        return new String[]{};
    }

    @Override
    public String[] getPidsCommand(String packageShortName) {
        // Unlike a bare argument list, this string is parsed by sh, so the short name is quoted to
        // keep any spaces or quotes inside it literal.
        return new String[]{"sh", "-c", "pgrep -f " + shellQuote(packageShortName)};
    }

    @Override
    public String[] getTerminateCommand(String pid) {
        return new String[]{"sh", "-c", "kill -9 " + shellQuote(pid)};
    }
}
