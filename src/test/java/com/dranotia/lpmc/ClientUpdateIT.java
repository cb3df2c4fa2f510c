package com.dranotia.lpmc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The client update as a signed-in user meets it: the cloud stand-in offers a configuration and an update
 * package (shell installers made by stubs/cloud/make-update-package.sh), the user answers the snooze window
 * with "Install Now" (clicked with xdotool), and the install agent, started through the systemctl stand-in,
 * installs the package or rolls it back. The restarted service reports the result to the stand-in.
 */
class ClientUpdateIT {

    static final Path LOGS = InstalledClient.DATA.resolve("Logs");
    static final Path SERVICE_LOG = LOGS.resolve("lpmc-universal-service.log");
    static final String SYSTEMCTL = Path.of("stubs/host/systemctl").toAbsolutePath().toString();

    @Test
    void scheduledCallHomeAppliesTheConfigurationAndTheAgentInstallsTheUpdate() throws Exception {
        try (InstalledClient client = InstalledClient.install("cloud")) {
            try {
                startWithOffer(client, "");
                print();
                // The first scheduled run, a minute after the start: GET_JOBS, GET_CONFIG, UPDATE_CLIENT.
                waitForLog("Scheduled call home task started.");
                waitForLog("Calls home frequency change to:120");
                installNow();

                String status = waitForUpdateStatus(client, "\"SUCCESS\"");
                assertTrue(status.contains("\"PENDING\""), status);
                String agentLog = Files.readString(LOGS.resolve("lpmc-install-agent.log"));
                assertTrue(agentLog.contains("Install status: INSTALL_SUCCESS"), agentLog);
                assertTrue(agentLog.contains("setting state :UPDATED_STARTUP"), agentLog);
                assertEquals("LPMC:3.7.0", Files.readString(InstalledClient.BIN.resolve("version.txt")).trim());
                assertTrue(Files.readString(SERVICE_LOG).contains("AppState before startup: UPDATED_STARTUP"));
            } finally {
                InstalledClient.run(List.of(SYSTEMCTL, "stop", "lpmc-universal-service.service", "lpmc-install-agent.service"));
            }
        }
    }

    @Test
    void onDemandCheckWithAFailingInstallerRollsBackToTheOldPackage() throws Exception {
        try (InstalledClient client = InstalledClient.install("cloud")) {
            try {
                startWithOffer(client, "fail");
                print();
                waitForLog("authenticated successfully");
                InstalledClient.run(List.of("curl", "-sk", "-X", "POST", "-H", "Content-Type: application/json", "-d",
                        "{\"command\":\"checkForUpdate\",\"user\":\"alice\"}", "https://127.0.0.1:9443/lpmc/universal/task"));
                waitForLog("Manual call home task started for");
                installNow();

                String status = waitForUpdateStatus(client, "\"FAILED\"");
                assertTrue(status.contains("LPMC Update failed, rollback done."), status);
                String agentLog = Files.readString(LOGS.resolve("lpmc-install-agent.log"));
                assertTrue(agentLog.contains("Install status: INSTALL_ERROR"), agentLog);
                assertTrue(agentLog.contains("Performing Full Rollback."), agentLog);
                assertTrue(Files.readString(LOGS.resolve("install-3.6.0/install.log")).contains("Installation successful"));
                assertTrue(Files.exists(LOGS.resolve("rollback-3.7.0/uninstall.log")));
                assertEquals("LPMC:3.6.0", Files.readString(InstalledClient.BIN.resolve("version.txt")).trim());
            } finally {
                InstalledClient.run(List.of(SYSTEMCTL, "stop", "lpmc-universal-service.service", "lpmc-install-agent.service"));
            }
        }
    }

    /**
     * The installed 3.6.0 and an offered 3.7.0 (failing when asked), a configuration with a call-home
     * frequency of 2 hours, then the service.
     */
    static void startWithOffer(final InstalledClient client, final String newPackage) throws Exception {
        Path packages = client.work.resolve("packages");
        InstalledClient.run(List.of("sh", "stubs/cloud/make-update-package.sh", packages.toString(), "3.6.0"));
        InstalledClient.run(List.of("sh", "stubs/cloud/make-update-package.sh", packages.toString(), "3.7.0", newPackage));
        Path config = Files.writeString(client.work.resolve("config.json"), "{\"clientCallHomeFrequencyInHours\": 2}");
        client.startCloud("--config-file", config.toString(), "--offer-update", "3.7.0:ask", "--packages", packages.toString());
        client.startService();
    }

    /** A job of alice's, who has no token yet, so the browser stand-in signs her in. */
    static void print() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", 9168); OutputStream out = socket.getOutputStream()) {
            out.write(("\u001b%-12345X@PJL SET USERNAME=\"alice\"\r\n@PJL ENTER LANGUAGE=POSTSCRIPT\r\n%!PS\nshowpage\n"
                    + "\u001b%-12345X").getBytes(StandardCharsets.US_ASCII));
        }
    }

    /** Clicks "Install Now", the right-hand button at the bottom of the snooze window (460x180). */
    static void installNow() throws Exception {
        waitForLog("executing command = -t 7");
        for (int i = 0; i < 300; i++) {
            String pid = output("pgrep", "-n", "-f", "LPMCUI .* -t 7").trim();
            for (String window : pid.isEmpty() ? new String[0] : output("xdotool", "search", "--pid", pid).split("\\s+")) {
                if (!window.isEmpty() && output("xdotool", "getwindowgeometry", window).contains("460x180")) {
                    InstalledClient.run(List.of("xdotool", "mousemove", "--window", window, "399", "133", "click", "1"));
                    waitForLog("Launching Install Agent -> end");
                    return;
                }
            }
            Thread.sleep(100);
        }
        fail("no snooze window");
    }

    /** What a command prints, whatever its exit code. */
    static String output(final String... command) throws Exception {
        Process process = new ProcessBuilder(command).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }

    /** Waits up to five minutes for the text in the service's log, which goes on across its restarts. */
    static void waitForLog(final String text) throws Exception {
        for (int i = 0; i < 3000; i++) {
            if (Files.exists(SERVICE_LOG) && Files.readString(SERVICE_LOG).contains(text)) {
                return;
            }
            Thread.sleep(100);
        }
        fail("\"" + text + "\" not in " + SERVICE_LOG + ":\n" + Files.readString(SERVICE_LOG));
    }

    /** The statuses the service sent for its UPDATE_CLIENT job, once they hold the text. */
    static String waitForUpdateStatus(final InstalledClient client, final String text) throws Exception {
        Path statuses = client.work.resolve("cloud/status");
        for (int i = 0; i < 3000; i++) {
            if (Files.isDirectory(statuses)) {
                try (Stream<Path> files = Files.list(statuses)) {
                    for (Path file : files.toList()) {
                        String status = Files.readString(file);
                        if (status.contains("UPDATE_CLIENT") && status.contains(text)) {
                            return status;
                        }
                    }
                }
            }
            Thread.sleep(100);
        }
        fail(text + " not reported; agent log:\n" + Files.readString(LOGS.resolve("lpmc-install-agent.log")));
        return null;
    }
}
