/*
 * Tests the hybrid release path against one installed client that is started once before all tests
 * and closed after them, so every test shares the same cloud data and finds its own document by
 * its job name. Each test sends a PJL job to the loopback port, then polls the JSON files the
 * cloud server writes under the work folder until the document reaches the wanted state. The
 * document's fileLink is then called over HTTPS with Bearer tokens: alice's token is read from the
 * server's token files, and any other user's is obtained through the authorization-code flow on
 * port 8090. Every polling helper sleeps 100 ms between tries and fails once its limit is reached.
 */
package com.dranotia.lpmc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Hybrid mode as a printer meets it: a captured job is registered at the cloud stand-in with a link back to this
 * client, and the client's REST API hands it out, late-binds it and takes the job accounting back. One installed
 * client serves all tests; each test prints its own job as alice, whom the browser stand-in signs in.
 */
class HybridReleaseIT {

    /**
     * The read and token helpers share this one mapper.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Set by start and used by every test and helper; it stays null only if install threw, which
     * is why stop checks it.
     */
    private static InstalledClient client;

    @BeforeAll
    static void start() throws Exception {
        client = InstalledClient.install("hybrid");
        // The mirror name must match the MIRROR1 folder that mirrorCopy looks in.
        client.startCloud("--mirror", "MIRROR1");
        client.startService();
    }

    @AfterAll
    static void stop() throws Exception {
        if (client != null) {
            client.close();
        }
    }

    @Test
    void capturedJobIsReadyWithALinkToThisClientAndReleasedOnlyToItsOwner() throws Exception {
        byte[] job = job("release");
        JsonNode doc = print(job, "release");
        String link = doc.path("fileLink").asText();
        // The link must point to port 9443 and carry both the owner's id and the document id in
        // its path; ownerOf reads the owner from the document's own JSON file. The dot in v3.0 is
        // escaped so that it matches only a literal dot.
        assertTrue(link.matches("https://[^/]+:9443/cpm/print-management-service/v3\\.0/organizations/[^/]+/users/"
                + ownerOf(doc) + "/documents/" + doc.path("id").asText()), link);
        // The mirror copy must exist before the release, so that the later waitForGone shows the
        // release removed it.
        waitFor(mirrorCopy(doc));

        // bob holds a valid token from the sign-in flow but does not own the job, so the answer is
        // 403; a token that is not a token at all gives 401 instead.
        assertEquals(403, call("GET", link, token("bob"), null).status());
        assertEquals(401, call("GET", link, "not-a-token", null).status());
        Response fetched = call("GET", link, token("alice"), null);
        assertEquals(200, fetched.status());
        assertArrayEquals(job, fetched.body());

        // With delete=true the same bytes come back, and afterwards the mirror copy and the job
        // are both gone, so a further fetch gives 404.
        Response released = call("GET", link + "?delete=true", token("alice"), null);
        assertArrayEquals(job, released.body());
        waitForGone(mirrorCopy(doc));
        assertEquals(404, call("GET", link, token("alice"), null).status());
    }

    @Test
    void putWithOptionsServesALateBoundJobThatIsReadyAgain() throws Exception {
        JsonNode doc = print(job("latebinding"), "latebinding");
        String link = doc.path("fileLink").asText();
        // There are two requested options, so waitForDocument waits until the server's document
        // lists exactly two; that shows the binding reached the server.
        String options = "{\"username\":\"alice\",\"requestedOptions\":[{\"name\":\"copies\",\"value\":2},"
                + "{\"name\":\"duplex\",\"value\":\"longEdge\"}]}";

        assertEquals(200, call("PUT", link, token("alice"), options).status());
        JsonNode bound = waitForDocument("latebinding", d -> d.path("requestedOptions").size() == 2);
        assertEquals("READY", bound.path("documentStatus").asText());
        assertEquals(link, bound.path("fileLink").asText());
        String served = new String(call("GET", link, token("alice"), null).body(), StandardCharsets.ISO_8859_1);
        // copies 2 becomes COPIES=2, and duplex longEdge becomes DUPLEX=ON plus BINDING=LONGEDGE,
        // each line ending in CRLF; the original PostScript body must still follow.
        assertTrue(served.contains("@PJL SET COPIES=2\r\n@PJL SET DUPLEX=ON\r\n@PJL SET BINDING=LONGEDGE\r\n"), served);
        assertTrue(served.contains("(Hello latebinding) show"), served);
    }

    @Test
    void accountingCallbackReachesTheServerAndDropsTheJob() throws Exception {
        JsonNode doc = print(job("accounting"), "accounting");
        String link = doc.path("fileLink").asText();
        // The link is cut at /users/ so that only the organization prefix stays, e.g.
        // .../organizations/o1/users/u/documents/d becomes .../organizations/o1/jobs.
        String jobs = link.substring(0, link.indexOf("/users/")) + "/jobs";
        String accounting = "{\"identityId\":\"" + ownerOf(doc) + "\",\"documentId\":\"" + doc.path("id").asText()
                + "\",\"totalImpressions\":1,\"colorImpressions\":0,\"physicalPageCount\":1,\"duplex\":\"SIMPLEX\","
                + "\"color\":false,\"copyCount\":1,\"printedState\":\"printed\"}";

        // 202 only accepts the callback, and the record reaches the server later, hence the
        // polling below.
        assertEquals(202, call("POST", jobs, token("alice"), accounting).status());
        Path received = client.work.resolve("cloud/accounting");
        JsonNode trueUp = null;
        // Tries up to 300 times at 100 ms each (about 30 s) and stops at the first record whose
        // data.documentId is this document's id.
        for (int i = 0; i < 300 && trueUp == null; i++) {
            Thread.sleep(100);
            trueUp = files(received).map(HybridReleaseIT::read)
                    .filter(a -> a.path("data").path("documentId").asText().equals(doc.path("id").asText()))
                    .findFirst().orElse(null);
        }
        // The matching record must be marked trueUp, and the client must have dropped the job, so
        // the link now gives 404.
        assertTrue(trueUp != null && trueUp.path("trueUp").asBoolean(), "no true-up accounting at the server");
        assertEquals(404, call("GET", link, token("alice"), null).status());
    }

    /** A PJL-wrapped PostScript job of alice's. */
    private static byte[] job(final String name) {
        // PJL lines end in CRLF and the PostScript lines in LF. ISO-8859-1 turns ESC and every
        // other character into exactly one byte, so the tests can compare the served bytes
        // exactly.
        return ("\u001b%-12345X@PJL JOB NAME=\"" + name + "\"\r\n@PJL SET USERNAME=\"alice\"\r\n"
                + "@PJL ENTER LANGUAGE=POSTSCRIPT\r\n%!PS-Adobe-3.0\n/Helvetica findfont 12 scalefont setfont 72 720 moveto"
                + " (Hello " + name + ") show showpage\n\u001b%-12345X@PJL EOJ\r\n\u001b%-12345X")
                .getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Sends the job to the hybrid queue's loopback port and waits until its document is READY at the server. */
    private static JsonNode print(final byte[] job, final String name) throws Exception {
        // The method writes and closes without reading any reply; the result comes only from
        // polling the server's files.
        try (Socket socket = new Socket("127.0.0.1", 9167); OutputStream out = socket.getOutputStream()) {
            out.write(job);
        }
        return waitForDocument(name, d -> d.path("documentStatus").asText().equals("READY"));
    }

    private static JsonNode waitForDocument(final String name, final Predicate<JsonNode> state)
            throws Exception {
        // Tries 600 times at 100 ms each (about 60 s). Document files wrap the document under
        // "document", and an unreadable file becomes an empty node that simply never matches.
        for (int i = 0; i < 600; i++) {
            JsonNode doc = files(client.work.resolve("cloud/documents")).map(HybridReleaseIT::read)
                    .map(w -> w.path("document")).filter(d -> d.path("name").asText().equals(name)).findFirst()
                    .orElse(null);
            if (doc != null && state.test(doc)) {
                return doc;
            }
            Thread.sleep(100);
        }
        // The service log is added to the failure message; the return after it is never reached,
        // because fail throws.
        fail("document " + name + " not as expected at the server:\n" + client.serviceLog());
        return null;
    }

    private static String ownerOf(final JsonNode doc) {
        // The owner is the top-level "user" of cloud/documents/<id>.json, outside the wrapped
        // document node.
        return read(client.work.resolve("cloud/documents/" + doc.path("id").asText() + ".json")).path("user").asText();
    }

    private static Path mirrorCopy(final JsonNode doc) {
        return client.work.resolve("cloud/storage/MIRROR1/" + doc.path("id").asText() + ".bin");
    }

    private static void waitFor(final Path file) throws InterruptedException {
        // The assertion runs after the loop, so a file that shows up on the last try still passes.
        for (int i = 0; i < 300 && !Files.exists(file); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.exists(file), file + " missing");
    }

    private static void waitForGone(final Path file) throws InterruptedException {
        for (int i = 0; i < 300 && Files.exists(file); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.notExists(file), file + " still there");
    }

    /** The user's access token: alice's is the one the service signed her in with, others sign in here. */
    private static String token(final String user) throws Exception {
        // alice's token is the one the server issued when the service signed her in; orElseThrow
        // fails if no token file names her.
        if (user.equals("alice")) {
            return files(client.work.resolve("cloud/tokens")).map(HybridReleaseIT::read)
                    .filter(t -> t.path("user").asText().equals(user)).findFirst().orElseThrow()
                    .path("access_token").asText();
        }
        // The redirect target is never contacted: redirects are not followed, and only the code in
        // the Location header is used.
        String redirect = "http://127.0.0.1:1/";
        HttpURLConnection authorize = (HttpURLConnection) URI.create("http://127.0.0.1:8090/oauth/authorize?"
                + "response_type=code&client_id=" + InstalledClient.CLIENT_ID + "&redirect_uri=" + redirect + "&user=" + user)
                .toURL().openConnection();
        authorize.setInstanceFollowRedirects(false);
        String location = authorize.getHeaderField("Location");
        String form = "grant_type=authorization_code&client_id=" + InstalledClient.CLIENT_ID + "&client_secret="
                + InstalledClient.CLIENT_SECRET + "&redirect_uri=" + URLEncoder.encode(redirect, StandardCharsets.UTF_8)
                + "&code=" + location.substring(location.indexOf("code=") + 5);
        HttpURLConnection token = (HttpURLConnection) URI.create("http://127.0.0.1:8090/oauth/token").toURL().openConnection();
        // setDoOutput makes this a POST of the form; access_token is read from the JSON reply.
        token.setDoOutput(true);
        token.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return MAPPER.readTree(token.getInputStream()).path("access_token").asText();
    }

    /**
     * body is empty for any status of 400 or above.
     */
    private record Response(int status, byte[] body) { }

    /** A request to the client's REST API, as a printer makes it: any certificate, Bearer token. */
    private static Response call(final String method, final String url, final String token, final String json)
            throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
            }

            public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        // The host check is turned off as well, so the link's host need not match the
        // certificate's name.
        HttpsURLConnection connection = (HttpsURLConnection) URI.create(url).toURL().openConnection();
        connection.setSSLSocketFactory(context.getSocketFactory());
        connection.setHostnameVerifier((host, session) -> true);
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        // For status codes of 400 and above, getInputStream would throw, so no body is read then.
        return new Response(status, status < 400 ? connection.getInputStream().readAllBytes() : new byte[0]);
    }

    private static Stream<Path> files(final Path dir) throws IOException {
        // A missing folder (nothing written yet) gives an empty stream; otherwise the listing is
        // fixed into a list before it is streamed.
        return Files.isDirectory(dir) ? Files.list(dir).toList().stream() : Stream.empty();
    }

    private static JsonNode read(final Path file) {
        try {
            // A file still being written may not parse; the empty node it then yields fails every
            // filter, and the poll simply tries again.
            return MAPPER.readTree(file.toFile());
        } catch (IOException e) {
            return MAPPER.createObjectNode();
        }
    }
}
