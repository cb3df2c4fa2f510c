/*
 * Runs a shell-script package through the installer that LinuxCommandFactory returns, then reads
 * the outcome back through LinuxInstallerMonitor. OSUtility's singleton is statically mocked so
 * that the log location is a JUnit temporary folder. The install is expected to record its log
 * path in the ApplicationState it is given. Because the script runs in the background, the test
 * polls the log before comparing its text and before asking the monitor for the final state.
 */
package com.dranotia.lpmc.install.agent.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.dranotia.lpmc.install.agent.monitor.LinuxInstallerMonitor;
import com.dranotia.lpmc.install.agent.util.LinuxCommandFactory;
import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;

/**
 * The Linux installer runs the package the way LinuxCommandFactory says, in the background from the
 * package's folder, and the monitor reads the result from the log the command writes.
 */
class LinuxInstallerTest {

    @TempDir
    Path logs;

    @Test
    void thePackageRunsInTheBackgroundWithItsOutputInTheInstallLog() throws Exception {
        OSUtility osUtility = mock(OSUtility.class);
        when(osUtility.getLogFilesLocation()).thenReturn(logs.toString());
        // The space in the folder name checks that the package path survives the command line. The
        // script prints its working directory, so the later assertion can show that it ran from
        // this folder.
        Path downloads = Files.createDirectories(logs.resolve("down loads"));
        Path installer = Files.writeString(downloads.resolve("lpmc-3.7.0.sh"),
                "echo \"Installing lpmc 3.7.0 in $(pwd)\"\necho 'Installation successful'\n");
        ApplicationState appState = new ApplicationState();
        appState.installPackagePath = installer.toString();
        appState.newVersion = "3.7.0";
        try (MockedStatic<OSUtility> osUtilityStatic = mockStatic(OSUtility.class)) {
            osUtilityStatic.when(OSUtility::getInstance).thenReturn(osUtility);

            new LinuxCommandFactory().getInstaller().install(appState);

            // The expected log sits in a folder named install- plus newVersion under the log
            // location, so it depends on the version set above.
            Path log = logs.resolve("install-3.7.0/install.log");
            assertEquals(log.toString(), appState.installLogPath);
            // Polls up to 100 times at 50 ms, about five seconds, until the log exists and holds
            // the script's last line. Reading earlier could see a log that is still being written.
            for (int i = 0; i < 100 && !(Files.exists(log) && Files.readString(log).contains("successful")); i++) {
                Thread.sleep(50);
            }
            assertEquals("Installing lpmc 3.7.0 in " + downloads + "\nInstallation successful\n", Files.readString(log));
            new LinuxInstallerMonitor().checkInstallStatusFromLog(appState);
            assertEquals(ApplicationState.State.INSTALL_SUCCESS, appState.currentState);
        }
    }
}
