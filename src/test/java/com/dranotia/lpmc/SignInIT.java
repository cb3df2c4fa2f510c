/*
 * Runs sign-in scenarios end to end against an installed client. A raw PJL job for alice is sent
 * to the loopback print port, and the cloud log, the service log and alice's token file show
 * whether a sign-in took place. Dialogs the service starts as separate UI processes are found by
 * their command line with pgrep and answered with xdotool key presses. Logs are polled by counting
 * occurrences, so each step waits for a running total rather than for a new line. uiWindow is also
 * used by WebProxyIT.
 */
package com.dranotia.lpmc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Sign-in, token renewal and logout of a user who prints through the installed client, with the cloud
 * stand-in as identity provider and the browser stand-in signing in as alice. The UI windows the service
 * opens are answered with xdotool on the display the service uses.
 */
class SignInIT {

    /**
     * alice's per-user folder in the client's data directory; the logout test expects it removed
     * as a whole.
     */
    static final Path USER_FOLDER = InstalledClient.DATA.resolve("Jobs/alice");
    static final Path TOKEN = USER_FOLDER.resolve("token");

    /** A job of alice's to the cloud queue's loopback port. */
    static void print() throws IOException {
        // A new connection for each job; closing it ends the job.
        try (Socket socket = new Socket("127.0.0.1", 9168); OutputStream out = socket.getOutputStream()) {
            // The job is framed by the PJL escape sequence at both ends, and its USERNAME line
            // names alice.
            out.write(("\u001b%-12345X@PJL JOB NAME=\"signin\"\r\n@PJL SET USERNAME=\"alice\"\r\n"
                    + "@PJL ENTER LANGUAGE=POSTSCRIPT\r\n%!PS\nshowpage\n\u001b%-12345X").getBytes(StandardCharsets.US_ASCII));
        }
    }

    static void task(final String command) throws Exception {
        // -k accepts the service's certificate and -s silences progress output. The command is
        // inserted into the JSON without escaping, so it must not contain a double quote.
        InstalledClient.run(List.of("curl", "-sk", "-X", "POST", "-H", "Content-Type: application/json", "-d",
                "{\"command\":\"" + command + "\",\"user\":\"alice\"}", "https://127.0.0.1:9443/lpmc/universal/task"));
    }

    /**
     * Presses a key in the window of the newest UI process with these arguments, as the user would: typed on the
     * keyboard once the window has the focus, as the window may close on the key's press, before its release.
     */
    static void answer(final String arguments, final String key) throws Exception {
        // 300 tries, 200 ms apart, give about 60 seconds, plus up to 5 seconds per try while
        // windowfocus waits.
        for (int i = 0; i < 300; i++) {
            String window = uiWindow(arguments);
            // windowfocus --sync blocks until the window has the focus; timeout ends it after 5
            // seconds so the loop can look again, and the key is sent only on exit status 0.
            if (!window.isEmpty() && new ProcessBuilder("timeout", "5", "xdotool", "windowfocus", "--sync", window)
                    .start().waitFor() == 0) {
                InstalledClient.run(List.of("xdotool", "key", key));
                return;
            }
            Thread.sleep(200);
        }
        fail("no window of the UI " + arguments);
    }

    /** The first visible window of the newest UI process with these arguments, or "" while it shows none. */
    static String uiWindow(final String arguments) throws Exception {
        // pgrep -n picks the newest match and -f matches the full command line, so the arguments
        // are a regular expression after "LPMCUI ", such as "-t 14". The output is empty when no
        // process matches.
        String pid = ClientUpdateIT.output("pgrep", "-n", "-f", "LPMCUI .*" + arguments).trim();
        // Only visible windows count. If the search prints nothing, split gives one empty string,
        // so "" is returned in that case too.
        return pid.isEmpty() ? ""
                : ClientUpdateIT.output("xdotool", "search", "--onlyvisible", "--pid", pid).strip().split("\n")[0];
    }

    static int count(final String text, final String part) {
        // Limit -1 keeps trailing empty strings, so the pieces number one more than the matches:
        // "a,b," split on "," gives 3 pieces, so 2. Pattern.quote makes the part literal, and an
        // empty text counts 0.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    static void waitForCount(final Supplier<String> log, final String part, final int times) throws Exception {
        // 600 tries, 100 ms apart, make 60 seconds. Matches from earlier steps count too, so
        // callers pass running totals.
        for (int i = 0; i < 600; i++) {
            if (count(log.get(), part) >= times) {
                return;
            }
            Thread.sleep(100);
        }
        fail(times + " x \"" + part + "\" not in:\n" + log.get());
    }

    static Supplier<String> cloudLog(final InstalledClient client) {
        // A supplier, so each poll reads cloud.log from the work folder again.
        return () -> read(client.work.resolve("cloud.log"));
    }

    static Supplier<String> serviceLog(final InstalledClient client) {
        // Supplier.get cannot throw a checked exception, so the IOException is wrapped.
        return () -> {
            try {
                return client.serviceLog();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    static String read(final Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Application tokens the identity provider stand-in issued: the ones it keeps without a user. */
    static long appTokens(final InstalledClient client) throws IOException {
        try (Stream<Path> tokens = Files.list(client.work.resolve("cloud/tokens"))) {
            // Token files without a "user" key are counted as application tokens.
            return tokens.filter(token -> !read(token).contains("\"user\"")).count();
        }
    }

    @Test
    void newUserSignsInOnTheFirstJobAndStaysSignedInAfterARestart() throws Exception {
        try (InstalledClient client = InstalledClient.install("cloud")) {
            client.startCloud();
            client.startService();

            print();
            // The first upload shows the sign-in has finished.
            waitForCount(cloudLog(client), "PUT /uploads/", 1);
            assertEquals(1, count(cloudLog(client).get(), "GET /oauth/authorize"));
            assertFalse(serviceLog(client).get().contains("Stream closed"), "stopping the sign-in UI is no failure");
            // The token file is read as ISO-8859-1 so that any bytes decode; the word access_token
            // must not appear in it.
            assertFalse(new String(Files.readAllBytes(TOKEN), StandardCharsets.ISO_8859_1).contains("access_token"));

            // After a restart the second job uploads while the authorize count stays at 1, so the
            // stored token is used again.
            client.stopService();
            client.startService();
            print();
            waitForCount(cloudLog(client), "PUT /uploads/", 2);
            assertEquals(1, count(cloudLog(client).get(), "GET /oauth/authorize"));
        }
    }

    @Test
    void expiredUserAndAppTokensAreRenewedWithoutSigningInAgain() throws Exception {
        try (InstalledClient client = InstalledClient.install("cloud")) {
            // Tokens expire after 8 seconds.
            client.startCloud("--token-ttl", "8");
            client.startService();
            print();
            waitForCount(cloudLog(client), "PUT /uploads/", 1);
            task("checkForUpdate");
            // A running total of 2 job list calls, counting any made before the update check.
            waitForCount(cloudLog(client), "/clients/jobs -> 200", 2);
            assertEquals(1, appTokens(client), "the app token of the sign-in is reused by the update check");

            // Nine seconds is past the 8-second lifetime, so both the user token and the
            // application token have expired.
            Thread.sleep(9000);
            print();
            waitForCount(cloudLog(client), "PUT /uploads/", 2);
            task("checkForUpdate");
            waitForCount(cloudLog(client), "/clients/jobs -> 200", 3);

            String log = cloudLog(client).get();
            // The expired user token is checked and refused with 401, and it is renewed without a
            // second authorize.
            assertTrue(log.contains("GET /oauth/token/info -> 401"), log);
            assertEquals(1, count(log, "GET /oauth/authorize"), log);
            // The renewal issues a second application token.
            assertEquals(2, appTokens(client));
        }
    }

    @Test
    void refusedCodeShowsTheFailureNoticeAndTheServiceTakesTheNextJob() throws Exception {
        try (InstalledClient client = InstalledClient.install("cloud")) {
            // The cloud expects a different client secret, so the exchange of the code is refused.
            client.startCloud("--client-secret", "not-the-installed-secret");
            client.startService();
            // The failure notice's arguments: task 2 with the Base64 title key. uiWindow treats
            // them as a regular expression, and the + and / of Base64 can appear in them.
            String notice = "-t 2 -mt " + Base64.getEncoder().encodeToString("auth_failed_title".getBytes());

            print();
            waitForCount(serviceLog(client), "Failed to get AuthToken", 1);
            // Return answers the notice; the refused job must not stay in the pre folder.
            answer(notice, "Return");
            assertFalse(Files.exists(TOKEN));
            try (Stream<Path> jobs = Files.list(USER_FOLDER.resolve("CloudServer/pre"))) {
                assertEquals(0, jobs.count(), "the refused job is deleted");
            }

            print();
            waitForCount(serviceLog(client), "Failed to get AuthToken", 2);
            answer(notice, "Return");
            // The second job starts a new sign-in, so authorize is called twice.
            assertEquals(2, count(cloudLog(client).get(), "GET /oauth/authorize"));
        }
    }

    @Test
    void logoutAsksAndOnConfirmedTheNextJobSignsInAgain() throws Exception {
        try (InstalledClient client = InstalledClient.install("cloud")) {
            client.startCloud();
            client.startService();
            print();
            waitForCount(cloudLog(client), "PUT /uploads/", 1);

            task("logout");
            // Escape cancels the confirmation; the service then ends the UI with task code 14 and
            // keeps the token.
            answer("-t 14", "Escape");
            waitForCount(serviceLog(client), "terminating existing UI apps, with task code 14", 1);
            assertTrue(Files.exists(TOKEN), "cancelled: alice stays signed in");

            task("logout");
            // Return confirms; the service removes alice's whole folder.
            answer("-t 14", "Return");
            client.waitForServiceLog("Finished logout Tasks");
            assertFalse(Files.exists(USER_FOLDER), "the token and jobs of alice are removed");

            print();
            waitForCount(cloudLog(client), "PUT /uploads/", 2);
            // The next job signs in again, making the authorize count 2.
            assertEquals(2, count(cloudLog(client).get(), "GET /oauth/authorize"));
        }
    }
}
