package com.dranotia.lpmc;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.lpmc.universal.commons.network.userapp.CommonsUniversalUI;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * A print job captured on the Cloud mode's loopback port and submitted to the cloud stand-in, from an install
 * and a user with no token yet, as a new user would print.
 */
class CloudJobCaptureIT {

    /**
     * The PJL Universal Exit Language sequence; every job built here starts and ends with it.
     */
    private static final String UEL = "\u001B%-12345X";
    /**
     * Per-user job folders under the client's data directory, checked for what remains after
     * upload.
     */
    private static final Path JOBS = InstalledClient.DATA.resolve("Jobs");

    @Test
    void aJobPrintedToTheQueueBecomesACloudDocumentWithItsOptionsAndBytes() throws Exception {
        try (InstalledClient client = InstalledClient.install("cloud")) {
            // A user whose name holds "pre", as the job's first folder does.
            client.signInUser = "preston";
            client.startCloud();
            client.startService();
            // lp in the next steps needs this queue to exist first.
            client.waitForServiceLog("Create PrintQueue [Name : Cloud_Print_Management");
            // The two %%Page comments are what the pageCount of 2 asserted below is checked
            // against.
            byte[] job = job("preston", "@PJL JOB NAME=\"Quarterly report\"\r\n@PJL SET QTY=2\r\n@PJL SET DUPLEX=ON\r\n"
                    + "@PJL SET BINDING=LONGEDGE\r\n@PJL SET RENDERMODE=GRAYSCALE\r\n@PJL SET STAPLE=LEFT\r\n",
                    "%%Page: 1 1\nshowpage\n%%Page: 2 2\nshowpage\n");
            Path file = Files.write(client.work.resolve("report.prn"), job);

            InstalledClient.run(List.of("lp", "-d", "Cloud_Print_Management", file.toString()));
            client.waitForServiceLog("Job successfully submitted to cloud.");

            // Only one job was printed, so the first stored document is that job.
            JsonNode document = documents(client).getFirst();
            assertEquals("Quarterly report", document.get("name").asText());
            JsonNode metadata = document.get("metadata");
            assertEquals("application/postscript", metadata.get("mimeType").asText());
            assertEquals(2, metadata.get("pageCount").asInt());
            Map<String, String> options = new HashMap<>();
            metadata.get("options").forEach(option -> options.put(option.get("type").asText(), option.get("value").asText()));
            // The PJL lines map as follows: QTY=2 gives copies "2", DUPLEX=ON with
            // BINDING=LONGEDGE gives duplex "longEdge", RENDERMODE=GRAYSCALE gives color "false"
            // and STAPLE=LEFT gives staple "left"; holePunch "printer" is expected although no PJL
            // line sets it.
            assertEquals(Map.of("copies", "2", "duplex", "longEdge", "color", "false", "staple", "left", "holePunch", "printer"),
                    options);
            assertArrayEquals(job, Files.readAllBytes(client.work.resolve("cloud/uploads/" + document.get("id").asText() + ".bin")));
            waitForNoJobFiles();
            try (Stream<Path> users = Files.list(JOBS)) {
                // Exactly one folder, named after the user, may remain in Jobs.
                assertEquals(List.of(JOBS.resolve("preston")), users.toList());
            }
        }
    }

    @Test
    void jobsWithNoUserOrUnparsableDataAreDroppedAndTheListenerGoesOn() throws Exception {
        try (InstalledClient client = InstalledClient.install("cloud")) {
            client.startCloud();
            client.startService();

            // This job has no USERNAME line; waiting for the handler's exception log confirms it
            // was seen before the next job is sent.
            send((UEL + "@PJL JOB NAME=\"anonymous\"\r\n@PJL ENTER LANGUAGE=POSTSCRIPT\r\n%!PS\nshowpage\n" + UEL)
                    .getBytes(ISO_8859_1));
            client.waitForServiceLog("TCPClientHandler - Exception encountered");

            // An unknown language with no PostScript makes the parse fail, and the service then
            // opens an error alert.
            send((UEL + "@PJL SET USERNAME=\"alice\"\r\n@PJL ENTER LANGUAGE=FOO\r\nnot a page\r\n" + UEL).getBytes(ISO_8859_1));
            client.waitForServiceLog("CapturedJobHandler - Parsing Failed");
            String alert = CommonsUniversalUI.getErrorAlertStringArguments("job_submission_failed_title", "job_parsing_failed_label");
            // The alert is found by its command-line arguments and closed so no window stays open
            // after the test.
            waitForProcesses(alert).forEach(ProcessHandle::destroy);

            // A valid job after the two failures shows the listener still accepts connections;
            // only this job becomes a document, hence the size of 1.
            send(job("alice", "", "showpage\n"));
            client.waitForServiceLog("Job successfully submitted to cloud.");
            assertEquals(1, documents(client).size());
            waitForNoJobFiles();
        }
    }

    /** A PJL job of the user's with the given PJL lines and PostScript pages. */
    private static byte[] job(final String user, final String pjl, final String pages) {
        // ISO-8859-1 turns each char into a single byte, so the escape at the start of UEL is sent
        // as byte 0x1B.
        return (UEL + "@PJL SET USERNAME=\"" + user + "\"\r\n" + pjl + "@PJL ENTER LANGUAGE=POSTSCRIPT\r\n%!PS-Adobe-3.0\n" + pages
                + UEL).getBytes(ISO_8859_1);
    }

    private static void send(final byte[] job) throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 9168); OutputStream out = socket.getOutputStream()) {
            out.write(job);
        }
    }

    private static List<JsonNode> documents(final InstalledClient client) throws Exception {
        try (Stream<Path> files = Files.list(client.work.resolve("cloud/documents"))) {
            ObjectMapper mapper = new ObjectMapper();
            return files.map(file -> {
                try {
                    return mapper.readTree(file.toFile()).get("document");
                } catch (Exception e) {
                    // readTree throws a checked exception, which the lambda passed to map cannot
                    // throw, so it is rethrown unchecked.
                    throw new IllegalStateException(e);
                }
            }).toList();
        }
    }

    /** The job files are deleted just after the upload's answer; only the users' token files stay. */
    private static void waitForNoJobFiles() throws Exception {
        // Declared outside the loop so the last listing can be reported when the wait runs out.
        List<Path> left = List.of();
        // 50 tries of 100 ms give the service about five seconds to delete the job files.
        for (int i = 0; i < 50; i++) {
            try (Stream<Path> files = Files.walk(JOBS)) {
                left = files.filter(Files::isRegularFile).filter(file -> !file.endsWith("token")).toList();
            }
            if (left.isEmpty()) {
                return;
            }
            Thread.sleep(100);
        }
        assertTrue(left.isEmpty(), left.toString());
    }

    /** The UI window the service opened with these arguments: its script and its program. */
    private static List<ProcessHandle> waitForProcesses(final String arguments) throws Exception {
        // 100 tries of 100 ms, about ten seconds, for the alert processes to appear.
        for (int i = 0; i < 100; i++) {
            List<ProcessHandle> processes = ProcessHandle.allProcesses()
                    .filter(handle -> handle.info().commandLine().orElse("").contains(arguments)).toList();
            if (!processes.isEmpty()) {
                return processes;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no process with " + arguments);
    }
}
