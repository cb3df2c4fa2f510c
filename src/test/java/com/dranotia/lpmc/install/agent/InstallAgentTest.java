/*
 * Runs InstallAgent from a saved state with the OS command factory and the state persistence
 * replaced by static Mockito mocks. A new LinuxInstallerMonitor and LinuxHealthCheckHandler are
 * built each time the factory is asked for one. The mocked installer only writes installLog to a
 * temporary install.log and marks the install as standalone, while process lookup and service
 * state are stubbed per test. Each saveState call records the state it was given, so a test checks
 * the order of states the agent passed through and which factory commands it asked for.
 */
package com.dranotia.lpmc.install.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.dranotia.lpmc.install.agent.install.Installer;
import com.dranotia.lpmc.install.agent.monitor.LinuxInstallerMonitor;
import com.dranotia.lpmc.install.agent.rollback.InstallerProcessControl;
import com.dranotia.lpmc.install.agent.rollback.LinuxHealthCheckHandler;
import com.dranotia.lpmc.install.agent.rollback.ServiceControl;
import com.dranotia.lpmc.install.agent.rollback.ServiceStatus;
import com.dranotia.lpmc.install.agent.state.InstallLaunchState;
import com.dranotia.lpmc.install.agent.util.OSCommandFactory;
import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.universal.commons.update.appstate.StatePersistence;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;

/**
 * The agent's state chain from a saved INSTALL_AGENT_STARTUP state, with the Linux monitor and health check
 * over a stand-in host: the installer's log, its process lookup and the service's state are set per test,
 * and the saved states are recorded. Waits cost nothing, as the factory's pause does nothing.
 */
class InstallAgentTest {

    /**
     * The unit whose state the health check queries and which it stops.
     */
    static final String SERVICE = "lpmc-universal-service.service";

    @TempDir
    Path dir;

    /**
     * One object both returned by loadState and changed by the mocked install, so the agent sees
     * what the installer sets.
     */
    final ApplicationState appState = new ApplicationState();
    /**
     * Records only the enum at each save, because the shared state object keeps changing
     * afterwards.
     */
    final List<ApplicationState.State> saved = new ArrayList<>();
    final OSCommandFactory factory = mock(OSCommandFactory.class);
    final Installer installer = mock(Installer.class);
    final InstallerProcessControl processControl = mock(InstallerProcessControl.class);
    final ServiceControl serviceControl = mock(ServiceControl.class);
    /**
     * Static mocks are bound to the thread and must be closed after each test; otherwise the next
     * mockStatic of the same class fails.
     */
    MockedStatic<OSCommandFactory> factoryStatic;
    MockedStatic<StatePersistence> persistenceStatic;
    /** What the installer writes to its log; null writes none. */
    String installLog;

    @BeforeEach
    void host() {
        appState.currentState = ApplicationState.State.INSTALL_AGENT_STARTUP;
        appState.installPackagePath = "/downloads/3.7.0/lpmc-3.7.0.sh";
        // The old package lies in the same download folder; the rollback test expects it
        // reinstalled from this path with the old version.
        appState.oldInstallPackagePath = "/downloads/3.7.0/lpmc-3.6.0.sh";
        appState.newVersion = "3.7.0";
        appState.oldVersion = "3.6.0";
        StatePersistence persistence = mock(StatePersistence.class);
        when(persistence.loadState()).thenReturn(appState);
        // Records currentState as it is when saveState is called.
        doAnswer(call -> saved.add(call.<ApplicationState>getArgument(0).currentState)).when(persistence).saveState(any(ApplicationState.class));
        persistenceStatic = mockStatic(StatePersistence.class);
        persistenceStatic.when(StatePersistence::getInstance).thenReturn(persistence);

        factoryStatic = mockStatic(OSCommandFactory.class);
        factoryStatic.when(OSCommandFactory::getInstance).thenReturn(factory);
        when(factory.getInstaller()).thenReturn(installer);
        // thenAnswer builds a new monitor on each call, so no state carries over between requests.
        when(factory.getStandAloneMonitor()).thenAnswer(call -> new LinuxInstallerMonitor());
        when(factory.getInstallerProcessControl()).thenReturn(processControl);
        when(factory.getServiceController()).thenReturn(serviceControl);
        when(factory.getHealthCheckHandler()).thenAnswer(call -> new LinuxHealthCheckHandler());
        // The shell command true exits zero at once, so every install or uninstall command the
        // agent launches succeeds immediately.
        when(factory.getInstallCommandAndParams(anyString(), anyString())).thenReturn(new String[] {"true"});
        when(factory.getUninstallCommandAndParams(anyString(), anyString())).thenReturn(new String[] {"true"});
        when(installer.getUninstallerGrepableProcessString(any())).thenReturn("apt-get -y remove lpmc");
        when(installer.getInstallerGrepableProcessString(any())).thenReturn("lpmc-3.6.0.sh");
        // The mocked install sets the install type and the log path; with installLog null the path
        // is set but no file is written.
        doAnswer(call -> {
            appState.installType = ApplicationState.InstallType.STANDALONE;
            appState.installLogPath = dir.resolve("install.log").toString();
            if (installLog != null) {
                Files.writeString(dir.resolve("install.log"), installLog);
            }
            return null;
        }).when(installer).install(appState);
    }

    @AfterEach
    void close() {
        factoryStatic.close();
        persistenceStatic.close();
    }

    void runAgent() {
        new InstallAgent(new InstallLaunchState()).run();
    }

    @Test
    void actsOnlyOnASavedInstallAgentStartup() {
        // With any state other than INSTALL_AGENT_STARTUP, nothing is installed and no state is
        // saved.
        appState.currentState = ApplicationState.State.INVALID;

        runAgent();

        verify(installer, never()).install(any());
        assertEquals(List.of(), saved);
    }

    @Test
    void aLastLogLineOtherThanSuccessRestoresTheServiceAndMarksARollback() {
        // An installer that reported success and then failed a later step.
        installLog = "Installing lpmc 3.7.0\nInstallation successful\nError: post-install step failed\n";
        // Consecutive stubbing: the first query finds the service stopped, and every later one
        // finds it running.
        when(serviceControl.getState(SERVICE)).thenReturn(ServiceStatus.SERVICE_STOPPED, ServiceStatus.SERVICE_RUNNING);

        runAgent();

        assertEquals(List.of(ApplicationState.State.INSTALLING, ApplicationState.State.ROLLING_BACK,
                ApplicationState.State.ROLLBACK_STARTUP), saved);
        // The service is stopped, but this rollback neither uninstalls the new package nor calls
        // startServices.
        verify(serviceControl).stop(SERVICE);
        verify(factory, never()).getUninstallCommandAndParams(anyString(), anyString());
        verify(factory, never()).startServices();
    }

    @Test
    void anInstallerStillRunningAtTheTimeoutIsTerminatedBeforeTheRestore() {
        installLog = "Installing lpmc 3.7.0\n";
        // The installer process is reported running at every check, so the monitor waits until its
        // timeout, which costs nothing here.
        when(processControl.isProcessRunning("lpmc-3.7.0.sh")).thenReturn(true);
        when(serviceControl.getState(SERVICE)).thenReturn(ServiceStatus.SERVICE_RUNNING);

        runAgent();

        verify(processControl).terminate("lpmc-3.7.0.sh");
        assertEquals(List.of(ApplicationState.State.INSTALLING, ApplicationState.State.ROLLING_BACK,
                ApplicationState.State.ROLLBACK_STARTUP), saved);
    }

    @Test
    void anInstallWithoutItsLogCountsAsAnError() {
        // With no log file at all, process lookup is never asked and the install counts as an
        // error.
        installLog = null;
        when(serviceControl.getState(SERVICE)).thenReturn(ServiceStatus.SERVICE_RUNNING);

        runAgent();

        verify(processControl, never()).isProcessRunning(anyString());
        assertEquals(List.of(ApplicationState.State.INSTALLING, ApplicationState.State.ROLLING_BACK,
                ApplicationState.State.ROLLBACK_STARTUP), saved);
    }

    @Test
    void aSuccessfulInstallWhoseServiceNeverRunsIsRolledBackToTheOldPackage() {
        // The trailing empty line is not taken as the last line, so the install counts as
        // successful and only the stopped service leads to the rollback.
        installLog = "Installing lpmc 3.7.0\nInstallation successful\n\n";
        when(serviceControl.getState(SERVICE)).thenReturn(ServiceStatus.SERVICE_STOPPED);

        runAgent();

        assertEquals(List.of(ApplicationState.State.INSTALLING, ApplicationState.State.ROLLING_BACK,
                ApplicationState.State.ROLLBACK_STARTUP), saved);
        // The new package is uninstalled with the new version, the old package is reinstalled with
        // the old version, and the services are started again.
        verify(factory).getUninstallCommandAndParams("/downloads/3.7.0/lpmc-3.7.0.sh", "3.7.0");
        verify(factory).getInstallCommandAndParams("/downloads/3.7.0/lpmc-3.6.0.sh", "3.6.0");
        verify(factory).startServices();
    }
}
