/*
 * Installs the client, starts the cloud server and then the service, and checks the service log,
 * the print queues and the bundled JRE's trust store for what startup, shutdown and uninstall do.
 * Each test closes its install through try-with-resources.
 */
package com.dranotia.lpmc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The service's startup, shutdown and uninstall jobs, run from an install as a user would.
 */
class LPMCUniversalServiceIT {

    @Test
    void startupJobsRunAndSigtermRunsTheShutdownProcessing() throws Exception {
        try (InstalledClient client = InstalledClient.install("cloud")) {
            // A certificate the administrator wants trusted: the client's own.
            InstalledClient.run(List.of(InstalledClient.BIN + "/jre/bin/keytool", "-exportcert", "-rfc", "-alias", "lpmc",
                    "-keystore", InstalledClient.DATA + "/keystore.jks", "-storepass", "<LPMC_LOCK_PLACEHOLDER>",
                    "-file", InstalledClient.DATA + "/TrustCerts/corp.pem"));
            client.startCloud();
            client.startService();

            String log = client.serviceLog();
            assertTrue(log.contains("The following 1 profile is active: \"Cloud\""), log);
            // The version and the build version must each start with a digit; (?s) lets .* run
            // across the log's lines.
            assertTrue(log.matches("(?s).*LPMC info - version: \\d[.\\d]*, build-version: \\d.*"), log);
            assertTrue(log.contains("Started loopback port: 9168"), log);
            assertTrue(log.contains("Poller running"), log);
            client.waitForServiceLog("Create PrintQueue [Name : Cloud_Print_Management, Driver: Unknown], ExitCode = 0");
            // The queue must point at the loopback port the service listens on, 9168.
            assertTrue(InstalledClient.run(List.of("lpstat", "-v")).contains("Cloud_Print_Management: socket://127.0.0.1:9168"));
            // The imported certificate's alias is its file name with "lpmc-" in front; changeit is
            // the JDK's default cacerts password.
            assertTrue(InstalledClient.run(List.of(InstalledClient.BIN + "/jre/bin/keytool", "-list", "-keystore",
                    InstalledClient.BIN + "/jre/lib/security/cacerts", "-storepass", "changeit")).contains("lpmc-corp.pem"));

            client.stopService();
            // Stopping the service must run its shutdown processing, which the log records.
            assertTrue(client.serviceLog().contains("ShutdownProcessor - Got ticket"));
        }
    }

    @Test
    void uninstallLaunchDeletesTheQueueAndExits() throws Exception {
        try (InstalledClient client = InstalledClient.install("cloud")) {
            client.startCloud();
            client.startService();
            client.stopService();

            // A relaunch with the uninstall system property runs the uninstall job rather than the
            // normal startup.
            client.startService("-Duninstall=true");
            client.waitForServiceLog("Delete PrintQueue: Cloud_Print_Management attempt 0, ExitCode = 0");
            // The error output is merged and "; true" makes the command exit zero, so the output
            // is searched even when lpstat itself fails.
            assertFalse(InstalledClient.run(List.of("sh", "-c", "lpstat -v 2>&1; true")).contains("Cloud_Print_Management"));
        }
    }
}
