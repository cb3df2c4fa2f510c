/*
 * Supplies the Linux versions of the commands and helper objects the abstract OSCommandFactory
 * declares. Install and uninstall commands come back as sh -c strings so the shell applies the
 * output redirect and the trailing &, which returns control at once while the job keeps writing to
 * a per-version log. The log directory is created first so the redirect has somewhere to write.
 * Each getter for a monitor, controller, handler or installer builds a new object on every call,
 * and shellQuote wraps every path and value spliced into a shell string.
 */
package com.dranotia.lpmc.install.agent.util;

import com.dranotia.lpmc.install.agent.install.Installer;
import com.dranotia.lpmc.install.agent.install.LinuxInstaller;
import com.dranotia.lpmc.install.agent.monitor.InstallerMonitor;
import com.dranotia.lpmc.install.agent.monitor.LinuxInstallerMonitor;
import com.dranotia.lpmc.install.agent.rollback.HealthCheckHandler;
import com.dranotia.lpmc.install.agent.rollback.InstallerProcessControl;
import com.dranotia.lpmc.install.agent.rollback.LinuxHealthCheckHandler;
import com.dranotia.lpmc.install.agent.rollback.LinuxInstallerProcessControl;
import com.dranotia.lpmc.install.agent.rollback.LinuxServiceControl;
import com.dranotia.lpmc.install.agent.rollback.ServiceControl;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxCommandFactory extends OSCommandFactory {

    /**
     * The uninstall command without its output redirect, as the process list shows it.
     */
    public static final String UNINSTALL_COMMAND = "apt-get -y remove lpmc";

    private final Logger logger = LoggerFactory.getLogger(LinuxCommandFactory.class);

    /**
     * The log the install command writes the installer's output to.
     */
    public static String getInstallLogPath(final String version) {
        // With version 2.1 the result is the log files location followed by
        // /install-2.1/install.log, inside the same folder getInstallCommandAndParams creates.
        return OSUtility.getInstance().getLogFilesLocation() + "/install-" + version + "/install.log";
    }

    /**
     * Get the install package uninstall command
     */
    @Override
    public String[] getUninstallCommandAndParams(final String installPackagePath, final String version) {
        final String rollbackLogPath = OSUtility.getInstance().getLogFilesLocation() + "/rollback-"
                + version
                + "/uninstall.log";
        // A failure to create the folder is only logged inside createDirectoryIfNotExist, so the
        // command is still returned and it is the shell redirect that then fails.
        createDirectoryIfNotExist(OSUtility.getInstance().getLogFilesLocation() + "/rollback-" + version);
        // Run through a shell so the output redirect and backgrounding take effect
        return new String[]{"sh", "-c", UNINSTALL_COMMAND + " > " + shellQuote(rollbackLogPath) + " 2>&1 &"};
    }

    /**
     * Get the install package install command
     */
    @Override
    public String[] getInstallCommandAndParams(final String installPackagePath, final String version) {
        final String installLogPath = getInstallLogPath(version);
        logger.info("installLogPath : {}", installLogPath);
        createDirectoryIfNotExist(OSUtility.getInstance().getLogFilesLocation() + "/install-" + version);
        // Run through a shell so the output redirect and backgrounding take effect
        return new String[] { "sh", "-c", "sh " + shellQuote(installPackagePath) + " silent > "
                + shellQuote(installLogPath) + " 2>&1 &" };
    }

    @Override
    public String[] getRecoverCommand() {
        // dpkg --configure -a finishes configuring packages left unpacked but not configured, and
        // runs here under sudo.
        return new String[]{"sudo", "dpkg", "--configure", "-a"};
    }

    @Override
    public InstallerMonitor getStandAloneMonitor() {
        return new LinuxInstallerMonitor();
    }

    @Override
    public InstallerMonitor getCombinedMonitor() {
        return new LinuxInstallerMonitor();
    }

    @Override
    public ServiceControl getServiceController() {
        return new LinuxServiceControl();
    }

    @Override
    public HealthCheckHandler getHealthCheckHandler() {
        return new LinuxHealthCheckHandler();
    }

    @Override
    public InstallerProcessControl getInstallerProcessControl() {
        return new LinuxInstallerProcessControl(Runtime.getRuntime());
    }

    @Override
    public Installer getInstaller() {
        return new LinuxInstaller(new ProcessBuilder());
    }

    @Override
    public List<String> getServicesList() {
        return Constants.LINUX_SERVICE_NAMES;
    }

    @Override
    public String[] getPidsCommand(String packageShortName) {
        // The short name goes straight to pgrep as one argument with no shell, so no quoting is
        // needed; -f matches against the full command line rather than only the process name.
        return new String[]{"pgrep", "-f", packageShortName};
    }

    private void createDirectoryIfNotExist(final String pathStr) {
        final Path path = Paths.get(pathStr);
        // Files.createDirectories also makes any missing parents, so one call covers the whole
        // chain under the log location.
        if (!Files.exists(path)) {
            try {
                Files.createDirectories(path);
            } catch (final IOException ie) {
                logger.error("Failed to Create directory", ie);
            }
        }
    }

    @Override
    public String[] getTerminateCommand(String pid) {
        return new String[]{"sh", "-c", "kill -9 " + shellQuote(pid)};
    }

    private static String shellQuote(final String value) {
        // Closes the quote, adds an escaped quote and reopens, so it's becomes 'it'\''s' and the
        // shell reads it as the literal text.
        return "'" + value.replace("'", "'\\''") + "'";
    }
}
