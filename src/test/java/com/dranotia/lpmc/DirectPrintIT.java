package com.dranotia.lpmc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Direct print (Direct mode) and offline print (Cloud mode, server stopped) run as a user meets them: the cloud
 * stand-in hands alice her printers (the printer stand-in on 127.0.0.2) with GET_CONFIG, a captured job opens the
 * printer picker, which is answered by clicking in its window, and the printer stand-in keeps what it receives.
 * Needs xdotool.
 */
class DirectPrintIT {

    static final String ALICE = "0b8a7c36-3a0e-4c53-bb2e-58f0c1d1a001";
    static final String PRINTER = "127.0.0.2";
    static final Path JOBS = InstalledClient.DATA.resolve("Jobs/alice");
    static final int CLOUD_PORT = 9168;
    static final int DIRECT_PORT = 9169;
    /** The buttons of the direct print picker's window, as it lays them out. */
    static final int[] PRINT = {609, 502};
    static final int[] CANCEL = {509, 502};
    static final String CONFIGURATION = """
            {"clientCallHomeFrequencyInHours": 1,
             "offlinePrintConfig": {"offlinePrintEnabled": true},
             "printAssignment": {"id": "6f1c2a8e-4b1e-4c55-9a57-1f0d5a6b7c01", "name": "Floor 2",
              "printers": [{"assetId": 1, "ipAddress": "%s", "name": "Floor 2 printer", "hostName": "floor2",
               "modelName": "Stand-in", "users": ["%s"],
               "capabilities": {"color": true, "duplex": true, "mfp": false, "finisher": false}}]}}
            """.formatted(PRINTER, ALICE);
    static final byte[] JOB = ("\u001b%-12345X@PJL JOB NAME=\"Quarterly report\"\n@PJL SET USERNAME=\"alice\"\n"
            + "@PJL ENTER LANGUAGE=PDF\n%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >> endobj\n"
            + "4 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n\u001b%-12345X@PJL EOJ\n\u001b%-12345X").getBytes(StandardCharsets.ISO_8859_1);

    @Test
    void pickedPrinterGetsTheJobAndItsAppReportsTheAccounting() throws Exception {
        try (InstalledClient client = start("direct"); Printer printer = new Printer(client, "--esf", "esf", "--callback", "1")) {
            byte[] job = new String(JOB, StandardCharsets.ISO_8859_1).replace("@PJL ENTER", "@PJL SET COPIES=3\n@PJL ENTER")
                    .getBytes(StandardCharsets.ISO_8859_1);
            print(DIRECT_PORT, job);
            answerPicker(PRINT);

            assertArrayEquals(job, Files.readAllBytes(printer.waitForJob("-ipps.prn")));
            JsonNode accounting = waitForAccounting(client, record -> true);
            assertTrue(accounting.get("trueUp").asBoolean(), accounting.toString());
            assertEquals(ALICE, accounting.at("/data/identityId").asText());
            assertEquals(PRINTER, accounting.at("/data/device/ipAddress").asText());
            assertEquals(2, accounting.at("/data/physicalPageCount").asInt(), "the printed job's pages");
            assertEquals(3, accounting.at("/data/copyCount").asInt(), "the printed job's copies");
            waitFor(() -> files(JOBS.resolve("DirectPrint/post")).isEmpty(), "the reported job deleted");
        }
    }

    @Test
    void offlinePrintKeepsTheAccountingUntilTheServerIsBack() throws Exception {
        try (InstalledClient client = start("cloud"); Printer printer = new Printer(client)) {
            // Signed in with a first job, alice has her printers.
            print(CLOUD_PORT, JOB);
            client.waitForServiceLog("Job successfully submitted to cloud.");
            client.stopCloud();

            print(CLOUD_PORT, JOB);
            // The offline picker (UI task 11) prints only once the user accepts printing straight to the printer.
            String picker = waitForPicker();
            click(picker, 50, 538);
            click(picker, 609, 593);
            printer.waitForJob("-ipps.prn");
            waitFor(() -> files(JOBS.resolve("CloudServer/offline")).stream().anyMatch(f -> f.toString().endsWith("_analytics"))
                    && files(JOBS.resolve("CloudServer/post")).isEmpty(), "the accounting kept offline and the printed job deleted");

            startCloud(client);
            // The next job finds the server back.
            print(CLOUD_PORT, JOB);
            JsonNode synced = waitForAccounting(client, record -> record.get("bulk").asBoolean());
            assertEquals("offlinePrint", synced.at("/data/type").asText(), synced.toString());
            assertFalse(synced.get("trueUp").asBoolean());
            assertEquals(ALICE, synced.at("/data/identityId").asText());
            waitFor(() -> files(JOBS.resolve("CloudServer/offline")).isEmpty(), "the synced accounting deleted");
        }
    }

    @Test
    void cancellingThePickerLeavesNoJobBehind() throws Exception {
        try (InstalledClient client = start("direct"); Printer printer = new Printer(client)) {
            // A job that names no job, as many applications send it: the service late-binds alice into it.
            print(DIRECT_PORT, new String(JOB, StandardCharsets.ISO_8859_1).replace("@PJL JOB NAME=\"Quarterly report\"\n", "")
                    .getBytes(StandardCharsets.ISO_8859_1));
            answerPicker(CANCEL);

            waitFor(() -> files(JOBS.resolve("DirectPrint/post")).isEmpty() && files(client.work.resolve("cloud/documents")).isEmpty(),
                    "the job deleted here and in the cloud");
            assertEquals(List.of(), files(printer.out));
        }
    }

    /** Installs a mode with no printer list from an earlier run, and starts the cloud stand-in and the service. */
    static InstalledClient start(final String mode) throws Exception {
        Files.deleteIfExists(Path.of("/etc/Dranotia/PrintManagementClient/printers.bin"));
        InstalledClient client = InstalledClient.install(mode);
        Files.writeString(client.work.resolve("config.json"), CONFIGURATION);
        startCloud(client);
        client.startService();
        client.waitForServiceLog("Started loopback port: " + (mode.equals("direct") ? DIRECT_PORT : CLOUD_PORT));
        return client;
    }

    static void startCloud(final InstalledClient client) throws Exception {
        client.startCloud("--users", "alice=" + ALICE, "--config-file", client.work.resolve("config.json").toString());
    }

    static void print(final int port, final byte[] job) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port); OutputStream out = socket.getOutputStream()) {
            out.write(job);
        }
    }

    /** Answers the direct print picker (UI task 13) with one of the buttons at the bottom right of its window. */
    static void answerPicker(final int[] button) throws Exception {
        click(waitForPicker(), button[0], button[1]);
    }

    /**
     * Waits for the printer picker the service opens, the only window of its title the service shows in these
     * jobs, and gives it time to select alice's printer.
     */
    static String waitForPicker() throws Exception {
        waitFor(() -> pickerWindow() != null, "the printer picker");
        Thread.sleep(3000);
        return pickerWindow();
    }

    /** Clicks in the picker as the user does, at a place in its window; after the last click the picker closes. */
    static void click(final String window, final int x, final int y) throws Exception {
        xdotool("mousemove", "--window", window, String.valueOf(x), String.valueOf(y), "click", "1");
        Thread.sleep(500);
    }

    /** The picker's window, or null while none is shown. */
    static String pickerWindow() throws Exception {
        String found = xdotool("search", "--onlyvisible", "--name", "^Print Management Client$").trim();
        return found.isEmpty() ? null : found.lines().findFirst().orElseThrow();
    }

    static String xdotool(final String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("xdotool"));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }

    /** The first record the cloud stand-in keeps of job accounting it received that matches. */
    static JsonNode waitForAccounting(final InstalledClient client, final Predicate<JsonNode> match) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode[] found = new JsonNode[1];
        waitFor(() -> {
            for (Path file : files(client.work.resolve("cloud/accounting"))) {
                JsonNode record = mapper.readTree(file.toFile());
                if (match.test(record)) {
                    found[0] = record;
                    return true;
                }
            }
            return false;
        }, "job accounting at the cloud stand-in");
        return found[0];
    }

    static List<Path> files(final Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(dir)) {
            return files.sorted().toList();
        }
    }

    interface Check {
        boolean holds() throws Exception;
    }

    static void waitFor(final Check check, final String what) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (check.holds()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what);
    }

    /** The printer stand-in on 127.0.0.2, as root for its low ports, keeping its jobs in the client's work folder. */
    static final class Printer implements AutoCloseable {
        final Path out;
        private final Process process;

        Printer(final InstalledClient client, final String... options) throws Exception {
            out = client.work.resolve("printer");
            List<String> command = new ArrayList<>(List.of(InstalledClient.JAVA,
                    "-Dloader.main=com.dranotia.standin.printer.PrinterStandIn", "-jar", "target/lpmc.jar",
                    "--address", PRINTER, "--out", out.toString()));
            command.addAll(List.of(options));
            Path log = client.work.resolve("printer.log");
            process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
            InstalledClient.waitFor(log, "printer stand-in on");
        }

        Path waitForJob(final String suffix) throws Exception {
            waitFor(() -> files(out).stream().anyMatch(f -> f.toString().endsWith(suffix)), "a job ending in " + suffix);
            return files(out).stream().filter(f -> f.toString().endsWith(suffix)).findFirst().orElseThrow();
        }

        @Override
        public void close() throws Exception {
            process.destroy();
            process.waitFor(60, TimeUnit.SECONDS);
        }
    }
}
