package com.dranotia.lpmc.install.agent.util;

import com.dranotia.lpmc.install.agent.install.Installer;
import com.dranotia.lpmc.install.agent.install.WindowsInstaller;
import com.dranotia.lpmc.install.agent.monitor.InstallerMonitor;
import com.dranotia.lpmc.install.agent.monitor.WindowsCombinedInstallerMonitor;
import com.dranotia.lpmc.install.agent.monitor.WindowsStandaloneInstallerMonitor;
import com.dranotia.lpmc.install.agent.rollback.HealthCheckHandler;
import com.dranotia.lpmc.install.agent.rollback.InstallerProcessControl;
import com.dranotia.lpmc.install.agent.rollback.ServiceControl;
import com.dranotia.lpmc.install.agent.rollback.WindowsHealthCheckHandler;
import com.dranotia.lpmc.install.agent.rollback.WindowsInstallerProcessControl;
import com.dranotia.lpmc.install.agent.rollback.WindowsServiceControl;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.util.List;

/**
 * Supplies the Windows versions of the commands and helper objects the abstract OSCommandFactory
 * declares. Install and uninstall choose between running an .exe bundle directly and driving an
 * .msi through msiexec. Each argument is its own array element with no shell, and both commands
 * log to a per-version folder under the log files location. Process lookup and termination go
 * through cmd.exe, and each helper getter builds a new object on every call.
 */
public class WindowsCommandFactory extends OSCommandFactory {

    @Override
    public String[] getUninstallCommandAndParams(final String installPackagePath, final String version) {
        final String rollbackLogPath =
                OSUtility.getInstance().getLogFilesLocation() + "/rollback-" + version + "/uninstall.log";
        // The suffix test is case-sensitive, so a path ending in .EXE falls to the msiexec branch.
        if (installPackagePath.endsWith("exe")) {
            return new String[] {installPackagePath, "/quiet", "/uninstall", "-l", rollbackLogPath };
        } else {
            // /x uninstalls, /q suppresses the user interface and /l*v writes a verbose log with
            // all message types to rollbackLogPath.
            return new String[] {"msiexec", "/x", installPackagePath, "/q", "/l*v", rollbackLogPath };
        }
    }

    @Override
    public String[] getInstallCommandAndParams(final String installPackagePath, final String version) {
        final String installLogPath = OSUtility.getInstance().getLogFilesLocation() + "/install-" + version + "/install.log";

        if (installPackagePath.endsWith("exe")) {
            return new String[]{installPackagePath, "/quiet", "-l", installLogPath};
        } else {
            return new String[]{"msiexec", "/i", installPackagePath, "/q", "/l*v", installLogPath};
        }
    }

    @Override
    public InstallerMonitor getStandAloneMonitor() {
        return new WindowsStandaloneInstallerMonitor();
    }

    @Override
    public InstallerMonitor getCombinedMonitor() {
        return new WindowsCombinedInstallerMonitor();
    }

    @Override
    public ServiceControl getServiceController() {
        return new WindowsServiceControl();
    }

    @Override
    public HealthCheckHandler getHealthCheckHandler() {
        return new WindowsHealthCheckHandler();
    }

    @Override
    public InstallerProcessControl getInstallerProcessControl() {
        return new WindowsInstallerProcessControl();
    }

    @Override
    public Installer getInstaller() {
        return new WindowsInstaller(Runtime.getRuntime());
    }

    @Override
    public List<String> getServicesList() {
        return Constants.WIN_SERVICE_NAMES;
    }

    @Override
    public String[] getRecoverCommand() {
        return new String[]{};
    }

    @Override
    public String[] getPidsCommand(String packageShortName) {
        // The pipe is only a separate token here; cmd.exe /c reads the joined line and pipes
        // tasklist into findstr, which keeps the lines containing the short name.
        return new String[]{"cmd.exe", "/c", "tasklist", "|", "findstr", packageShortName};
    }

    @Override
    public String[] getTerminateCommand(String pid) {
        // /T also ends the child processes started by that PID, and /F forces termination.
        return new String[]{"cmd.exe", "/c", "taskkill", "/PID", pid, "/T", "/F"};
    }
}
