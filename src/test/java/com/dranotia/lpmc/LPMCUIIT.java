package com.dranotia.lpmc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Runs the built UI program as .lpmc-ui.sh does, in its own process, and reads what it prints.
 */
class LPMCUIIT {

    static Process startUI(final String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Dloader.main=" + LPMCUI.class.getName(), "-jar", "target/lpmc.jar"));
        command.addAll(List.of(args));
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    @Test
    void helpListsEveryCommandAndExits() throws Exception {
        Process ui = startUI("-help");
        String out = new String(ui.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

        assertEquals(0, ui.waitFor(), out);
        for (String label : List.of("-t", "-u", "-mt", "-mc", "-ms", "-lang", "-help", "-lu", "-fn")) {
            assertTrue(out.contains(" " + label + " "), label + " missing in: " + out);
        }
    }
}
