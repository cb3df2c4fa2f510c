package com.dranotia.lpmc;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/**
 * The service's calls to the cloud stand-in through a web proxy from Debian's packages, set in
 * configuration.json's webProxySettings: tinyproxy logs each call; squid, with basic authentication, has the
 * service open the proxy login window (UI task 5), answered here with xdotool as a user would.
 */
class WebProxyIT {

    /**
     * The configuration file the installed service reads; useWebProxy rewrites it in place.
     */
    static final Path CONFIGURATION = Path.of("/etc/Dranotia/PrintManagementClient/configuration.json");
    /**
     * The Universal Exit Language sequence that opens and closes a PJL job.
     */
    static final String UEL = "\u001B%-12345X";

    @Test
    void theServicesCallsToTheCloudGoThroughTheConfiguredProxy() throws Exception {
        try (InstalledClient client = InstalledClient.install("cloud");
             Proxy proxy = Proxy.start("tinyproxy", "-d", "-c", "tinyproxy.conf")) {
            // The configuration is changed before the service starts, so its startup reads the
            // proxy setting.
            useWebProxy();
            client.startCloud();
            client.startService();

            print("alice");
            client.waitForServiceLog("Job successfully submitted to cloud.");
            String log = proxy.log("tinyproxy.log");
            // The HEAD and token calls end in a space, so their paths must match exactly; the
            // organizations and uploads calls are prefixes.
            for (String call : List.of("HEAD http://127.0.0.1:8090/ ", "POST http://127.0.0.1:8090/oauth/token ",
                    "POST http://127.0.0.1:8090/print-management-service/v3.0/organizations/", "PUT http://127.0.0.1:8090/uploads/")) {
                // tinyproxy's log writes "): " just before each request line.
                assertTrue(log.contains("): " + call), call + " not in " + log);
            }
        }
    }

    @Test
    void theProxyLoginSavesTheTypedCredentialsAndAsksAgainAfterAWrongPassword() throws Exception {
        try (InstalledClient client = InstalledClient.install("cloud");
             Proxy proxy = Proxy.start("squid", "-N", "-f", "squid.conf")) {
            useWebProxy();
            client.startCloud();
            client.startService();

            print("alice");
            // The wrong password is refused and the service shows the login window again, which
            // the next call answers.
            answerProxyLogin(client, "carol", "wrong");
            answerProxyLogin(client, "carol", "s3cret");
            client.waitForServiceLog("Job successfully submitted to cloud.");
            String log = proxy.log("access.log");
            // squid logs the refused HEAD as TCP_DENIED/407 with the user name carol.
            assertTrue(log.matches("(?s).*TCP_DENIED/407 \\d+ HEAD http://127.0.0.1:8090/ carol .*"), log);
            // The upload went through squid as carol and was answered with 201.
            assertTrue(log.matches("(?s).*TCP_MISS/201 \\d+ PUT http://127.0.0.1:8090/uploads/\\S+ carol .*"), log);
            // The credentials file is read as ISO-8859-1 so that any bytes decode; neither the
            // name nor the password may appear in it.
            String saved = Files.readString(InstalledClient.DATA.resolve("Jobs/proxycreds"), ISO_8859_1);
            assertFalse(saved.contains("carol") || saved.contains("s3cret"), "proxy credentials saved in clear");
        }
    }

    @Test
    void proxySearchPrintsItsOneLine() throws Exception {
        // loader.main names the class the jar's launcher runs as main. The error output is
        // discarded, so only standard output is compared and the error pipe cannot fill and block.
        Process search = new ProcessBuilder(InstalledClient.JAVA,
                "-Dloader.main=com.dranotia.lpmc.universal.commons.network.proxy.ProxySearch", "-jar", "target/lpmc.jar")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();

        // The whole output must be exactly this one line, including its newline.
        assertEquals("Platform LINUX Not Yet Supported\n", new String(search.getInputStream().readAllBytes(), UTF_8));
        assertEquals(0, search.waitFor());
    }

    /** configuration.json's webProxySettings pointing at the proxy on 127.0.0.1:8888. */
    static void useWebProxy() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // Reads the file as a JSON tree; putObject replaces any existing webProxySettings with an
        // object holding only the address, and the other keys are written back as they were.
        ObjectNode configuration = (ObjectNode) mapper.readTree(CONFIGURATION.toFile());
        configuration.putObject("webProxySettings").put("address", "http://127.0.0.1:8888");
        mapper.writeValue(CONFIGURATION.toFile(), configuration);
    }

    static void print(final String user) throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 9168); OutputStream out = socket.getOutputStream()) {
            // ISO-8859-1 turns each character into one byte, including the escape character.
            out.write((UEL + "@PJL SET USERNAME=\"" + user + "\"\r\n@PJL ENTER LANGUAGE=POSTSCRIPT\r\n%!PS\nshowpage\n" + UEL)
                    .getBytes(ISO_8859_1));
        }
    }

    /** Types user and password into the proxy login window once it shows, clicks Sign In and waits until it closes. */
    private static void answerProxyLogin(final InstalledClient client, final String user, final String password)
            throws Exception {
        String window = "";
        // Up to 600 tries, 100 ms apart, each sleeping before it looks.
        for (int i = 0; i < 600 && window.isEmpty(); i++) {
            Thread.sleep(100);
            window = proxyLoginWindow();
        }
        // The failure message carries the service log.
        assertFalse(window.isEmpty(), "no proxy login window:\n" + client.serviceLog());
        // Time to lay the dialog out and put the focus in its user name field.
        Thread.sleep(1000);
        int[] geometry = new int[4];
        // --shell prints KEY=VALUE lines; X, Y, WIDTH and HEIGHT go into geometry in that order,
        // and any other key, such as WINDOW, is skipped.
        for (String line : xdotool("getwindowgeometry", "--shell", window).split("\n")) {
            int at = List.of("X", "Y", "WIDTH", "HEIGHT").indexOf(line.substring(0, line.indexOf('=')));
            if (at >= 0) {
                geometry[at] = Integer.parseInt(line.substring(line.indexOf('=') + 1));
            }
        }
        // Sign In sits left of Cancel in the dialog's lower right corner.
        xdotool("windowfocus", "--sync", window, "type", "--delay", "20", user);
        // Tab moves to the password field.
        xdotool("key", "Tab", "type", "--delay", "20", password);
        // Clicks 64 pixels left of the right edge and 33 above the bottom: for X=100, WIDTH=400,
        // Y=50 and HEIGHT=200 that is the point 436, 217.
        xdotool("mousemove", String.valueOf(geometry[0] + geometry[2] - 64), String.valueOf(geometry[1] + geometry[3] - 33),
                "click", "1");
        // Waits up to 10 seconds for the window to close, without failing if it stays.
        for (int i = 0; i < 100 && !proxyLoginWindow().isEmpty(); i++) {
            Thread.sleep(100);
        }
    }

    /** The window of the UI process that runs the proxy login (task 5), if it shows one. */
    private static String proxyLoginWindow() throws Exception {
        return SignInIT.uiWindow(" -t 5");
    }

    private static String xdotool(final String... arguments) throws Exception {
        List<String> command = new ArrayList<>(List.of("xdotool"));
        command.addAll(List.of(arguments));
        // Error output is merged into the result, and standard input is closed so xdotool sees end
        // of input.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        // The output is read to its end before waiting; the exit code is not checked.
        String out = new String(process.getInputStream().readAllBytes(), UTF_8);
        process.waitFor();
        return out;
    }

    /**
     * The proxy in the foreground on 127.0.0.1:8888, its configuration and log in a folder of its own that the
     * proxy's user may write: tinyproxy open to all, squid asking for carol's password, "s3cret".
     */
    record Proxy(Process process, Path dir) implements AutoCloseable {

        static Proxy start(final String... command) throws Exception {
            // The folder is made writable for all, since the proxy's user must be able to write
            // its logs there.
            Path dir = Files.createTempDirectory("lpmc-proxy");
            Files.setPosixFilePermissions(dir, PosixFilePermissions.fromString("rwxrwxrwx"));
            Files.writeString(dir.resolve("tinyproxy.conf"), "Port 8888\nListen 127.0.0.1\nAllow 127.0.0.1\nLogLevel Connect\n"
                    + "LogFile \"" + dir.resolve("tinyproxy.log") + "\"\n");
            // openssl passwd -apr1 hashes s3cret in the Apache MD5 format read by basic_ncsa_auth;
            // its output ends with the newline the passwd file needs.
            Files.writeString(dir.resolve("passwd"), "carol:"
                    + InstalledClient.run(List.of("openssl", "passwd", "-apr1", "s3cret")));
            // squid caches nothing, writes no pid file, shuts down at once and allows only users
            // who pass basic authentication.
            Files.writeString(dir.resolve("squid.conf"), "http_port 127.0.0.1:8888\npid_filename none\ncache deny all\n"
                    + "access_log stdio:" + dir.resolve("access.log") + "\ncache_log " + dir.resolve("cache.log") + "\n"
                    + "shutdown_lifetime 0 seconds\nauth_param basic program /usr/lib/squid/basic_ncsa_auth " + dir.resolve("passwd")
                    + "\nacl users proxy_auth REQUIRED\nhttp_access allow users\nhttp_access deny all\n");
            // Both configurations are always written and the command names one of them. It runs in
            // the folder so that a relative file name resolves there, and its output goes to
            // proxy.out for the failure message.
            Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                    .redirectOutput(dir.resolve("proxy.out").toFile()).start();
            // Tries to connect up to 100 times, 100 ms apart; ConnectException means the proxy is
            // not listening yet.
            for (int i = 0; i < 100; i++) {
                try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 8888)) {
                    return new Proxy(process, dir);
                } catch (java.net.ConnectException e) {
                    Thread.sleep(100);
                }
            }
            throw new AssertionError(command[0] + " did not start: " + Files.readString(dir.resolve("proxy.out")));
        }

        String log(final String name) throws Exception {
            return Files.readString(dir.resolve(name));
        }

        @Override
        public void close() throws Exception {
            // Stops the proxy and waits up to 30 seconds for it to end; deleteQuietly ignores any
            // failure to delete the folder.
            process.destroy();
            process.waitFor(30, TimeUnit.SECONDS);
            FileUtils.deleteQuietly(new File(dir.toString()));
        }
    }
}
