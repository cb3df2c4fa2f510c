package com.dranotia.lpmc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

/**
 * The built client installed with its install script and run as the README says, with the cloud stand-in on
 * port 8090. It installs into the client's fixed system paths, so it needs root, and the print queue jobs need
 * a running CUPS.
 */
final class InstalledClient implements AutoCloseable {

    static final Path BIN = Path.of("/usr/share/Dranotia/PrintManagementClient");
    static final Path DATA = Path.of("/var/Dranotia/PrintManagementClient");
    static final String CLIENT_ID = "lpmc";
    static final String CLIENT_SECRET = "it-secret";
    static final String JAVA = System.getProperty("java.home") + "/bin/java";

    final Path work;
    private Process cloud;
    private Process service;
    private Path serviceLog;
    /** The user the browser stand-in signs in as. */
    String signInUser = "alice";

    private InstalledClient(final Path work) {
        this.work = work;
    }

    /** A fresh install in one mode: no keystore, jobs, update state or trusted certificates from earlier runs. */
    static InstalledClient install(final String mode) throws Exception {
        for (String dir : List.of("Jobs", "UpdateService", "TrustCerts", "Logs")) {
            FileUtils.deleteDirectory(DATA.resolve(dir).toFile());
        }
        Files.deleteIfExists(DATA.resolve("keystore.jks"));
        run(List.of("sh", "src/main/linux/install.sh", mode, CLIENT_ID, CLIENT_SECRET));
        return new InstalledClient(Files.createTempDirectory("lpmc-it"));
    }

    static String run(final List<String> command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), command + ": " + out);
        return out;
    }

    void startCloud(final String... options) throws Exception {
        List<String> command = new ArrayList<>(List.of(JAVA, "stubs/cloud/CloudServer.java", "--port", "8090",
                "--client-id", CLIENT_ID, "--client-secret", CLIENT_SECRET, "--data", work.resolve("cloud").toString()));
        command.addAll(List.of(options));
        cloud = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(work.resolve("cloud.log").toFile()).start();
        waitFor(work.resolve("cloud.log"), "cloud stand-in on");
    }

    /** Stops the cloud stand-in, as when the server cannot be reached; startCloud starts it again on its data. */
    void stopCloud() throws Exception {
        cloud.destroy();
        cloud.waitFor(60, TimeUnit.SECONDS);
    }

    /** Starts the service with its unit's command line and waits until its startup jobs have run. */
    void startService(final String... properties) throws Exception {
        List<String> command = new ArrayList<>(List.of(BIN + "/jre/bin/java", "-Dlpmc.keystore.alias=lpmc",
                "-Dlpmc.client=" + CLIENT_ID));
        command.addAll(List.of(properties));
        command.addAll(List.of("-jar", BIN + "/lpmc.jar"));
        serviceLog = work.resolve("service-" + System.nanoTime() + ".log");
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(serviceLog.toFile());
        // The browser stand-in is the desktop's web browser of the UI windows the service opens; the host
        // stand-ins are the systemctl, apt-get, dpkg and sudo of its install agent.
        String browser = Path.of("stubs/browser").toAbsolutePath().toString();
        String host = Path.of("stubs/host").toAbsolutePath().toString();
        builder.environment().put("PATH", host + File.pathSeparator + browser + File.pathSeparator + System.getenv("PATH"));
        builder.environment().put("XDG_CONFIG_DIRS", browser);
        builder.environment().put("XDG_DATA_DIRS", browser + File.pathSeparator + "/usr/share");
        builder.environment().put("LPMC_SIGNIN_USER", signInUser);
        service = builder.start();
        waitFor(serviceLog, "LPMCLogger - setting loggingLevel");
    }

    /** SIGTERM, as systemd stops the service; UI windows it left open are closed too. */
    int stopService() throws Exception {
        service.descendants().forEach(ProcessHandle::destroy);
        service.destroy();
        if (!service.waitFor(60, TimeUnit.SECONDS)) {
            fail("service did not stop");
        }
        return service.exitValue();
    }

    String serviceLog() throws IOException {
        return Files.readString(serviceLog);
    }

    void waitForServiceLog(final String text) throws Exception {
        waitFor(serviceLog, text);
    }

    static void waitFor(final Path log, final String text) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (log.toFile().exists() && Files.readString(log).contains(text)) {
                return;
            }
            Thread.sleep(100);
        }
        fail("\"" + text + "\" not in " + log + ":\n" + (log.toFile().exists() ? Files.readString(log) : ""));
    }

    @Override
    public void close() throws Exception {
        for (Process process : new Process[] {service, cloud}) {
            if (process != null) {
                process.descendants().forEach(ProcessHandle::destroy);
                process.destroy();
                process.waitFor(60, TimeUnit.SECONDS);
            }
        }
        // UI windows opened as the service stopped, or by a service that the install agent started, would stay on
        // the display that the next test shares.
        ProcessHandle.allProcesses().filter(process -> process.info().commandLine().orElse("").matches(
                ".*(\\.lpmc-ui\\.sh|-Dloader\\.main=com\\.dranotia\\.lpmc\\.LPMCUI) .*")).forEach(process -> {
                    process.destroy();
                    process.onExit().completeOnTimeout(process, 30, TimeUnit.SECONDS).join();
                });
        FileUtils.deleteQuietly(new File(work.toString()));
    }
}
