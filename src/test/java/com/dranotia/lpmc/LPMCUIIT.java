/*
 * Launches the UI program as its own JVM from the packaged jar, with loader.main choosing the UI
 * class, and checks what it prints together with an exit code of 0. startUI builds the process
 * with stderr merged into stdout, and output blocks until the process has quit, so every test's UI
 * must exit on its own.
 */
package com.dranotia.lpmc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Runs the built UI program as .lpmc-ui.sh does, in its own process, and reads what it prints. All but -help
 * start JavaFX, so they need a display (xvfb-run).
 */
class LPMCUIIT {

    static Process startUI(final String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Dloader.main=" + LPMCUI.class.getName(), "-Dlog4j2.configurationFile=log4j2-ui.xml", "-jar", "target/lpmc.jar"));
        command.addAll(List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        // No desktop entries, so HostServices finds no web browser and a test opens none.
        builder.environment().put("XDG_DATA_DIRS", "/nonexistent");
        builder.environment().put("XDG_DATA_HOME", "/nonexistent");
        return builder.start();
    }

    /**
     * Reading to the end of the stream lasts until the process closes its output; the exit code is
     * checked after that, with the output as the failure message.
     */
    static String output(final Process ui) throws Exception {
        String out = new String(ui.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, ui.waitFor(), out);
        return out;
    }

    @Test
    void helpListsEveryCommandAndExits() throws Exception {
        String out = output(startUI("-help"));

        for (String label : List.of("-t", "-u", "-mt", "-mc", "-ms", "-lang", "-help", "-lu", "-fn")) {
            assertTrue(out.contains(" " + label + " "), label + " missing in: " + out);
        }
    }

    @Test
    void browserSignInPrintsThePathTheRedirectBringsTheCodeOn() throws Exception {
        int port;
        // Binding port 0 picks a free port; it is released again before the UI starts, so the UI's
        // listener can take it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Process ui = startUI("-t", "1", "-u",
                "http://127.0.0.1:9/oauth/authorize?response_type=code&client_id=lpmc&redirect_uri=http://127.0.0.1:" + port + "/");
        // The browser's redirect, once the listener is up.
        HttpClient browser = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
        HttpResponse<String> page = null;
        // Retries up to 150 times with 200 ms pauses (about 30 s) while the connection is refused.
        // If the listener never comes up, page stays null and statusCode throws.
        for (int i = 0; page == null && i < 150; i++) {
            try {
                // The page is decoded as UTF-16, and the query must reappear whole in the printed
                // line: /?code=abc&state=s.
                page = browser.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/?code=abc&state=s")).build(),
                        HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_16));
            } catch (IOException notListeningYet) {
                Thread.sleep(200);
            }
        }
        String out = output(ui);

        assertEquals(200, page.statusCode());
        assertTrue(out.contains("LPMCUI::DefaultBrowser::Code::/?code=abc&state=s"), out);
    }

    @ParameterizedTest
    @CsvSource({"10, LPMCUI::DefaultBrowser::ShowOnly", "6, Invalid Task Code", "x, Invalid Task Code"})
    void customSchemeAndUnknownTaskCodesPrintTheirLineAndExit(final String taskCode, final String line) throws Exception {
        String out = output(startUI("-t", taskCode, "-u", "com.dranotia.iss.lpmc:/oauth?code=abc"));

        assertTrue(out.lines().anyMatch(line::equals), out);
    }
}
