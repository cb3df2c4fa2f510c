/*
 * Feeds the UI's command-line tokens through ReflectionUtility.processArguments and reads the
 * typed values back from CommandLineArguments. Values may arrive Base64 encoded or plain. A label
 * at the end with no value must be ignored, and unknown positional tokens must not disturb the
 * labels around them. Language codes are mapped to the names the resource bundles use.
 */
package com.dranotia.lpmc.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.lpmc.utilities.ReflectionUtility;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The UI's command line as the service writes it: Base64 where a value may hold spaces, plain keys
 * otherwise, and extra positional tokens the UI does not know.
 */
class CommandLineArgumentsTest {

    @Test
    void labelsTakeTheirValuesAndBase64IsDecodedWhereValid() {
        // The two tokens after the URL belong to no label. The -help flag after them must still be
        // recognised, so stray tokens must not swallow it.
        CommandLineArguments arguments = ReflectionUtility.processArguments(new String[] {
                "-t", "13", "-mt", base64("job_submission_success_title"), "-mc", "update_complete",
                "-ms", base64("\"My Doc.pdf\""), "-fn", base64("report 1.pdf"), "-lu", "alice",
                "-u", "https://idp.test/authorize?redirect_uri=http://127.0.0.1:4000/", "proxy.corp", "3128", "-help"});

        assertEquals(13, arguments.getTaskCode());
        assertEquals("job_submission_success_title", arguments.getMessageTitle());
        // "_" is no Base64 letter, so the key is kept as given.
        assertEquals("update_complete", arguments.getMessageContent());
        // After decoding, the quotes and the space must come back exactly.
        assertEquals("\"My Doc.pdf\"", arguments.getMessageString());
        assertEquals("report 1.pdf", arguments.getFilename());
        assertEquals("alice", arguments.getUsername());
        assertEquals("https://idp.test/authorize?redirect_uri=http://127.0.0.1:4000/", arguments.getUrl());
        assertTrue(arguments.isHelp());
    }

    @Test
    void aLabelGivenLastWithoutItsValueIsLeftUnset() {
        // -lu is the last token, so there is no value to pair with it. The parser must neither
        // fail nor read past the end.
        CommandLineArguments arguments = ReflectionUtility.processArguments(new String[] {"-t", "13", "-lu"});

        assertEquals(13, arguments.getTaskCode());
        assertNull(arguments.getUsername());
    }

    @ParameterizedTest
    @CsvSource({"zh-Hant,zh_tw", "zh-Hans-CN,zh", "zh_tw,zh_tw", "en_US,en", "fr-CA,fr-CA"})
    void languageCodeIsNormalisedToTheBundleName(String given, String expected) {
        assertEquals(expected, ReflectionUtility.processArguments(new String[] {"-lang", given}).getLanguageCode());
    }

    /**
     * Encodes the UTF-8 bytes of a value with the standard Base64 alphabet and padding, so each
     * test can state its expectation in plain text.
     */
    private static String base64(String value) {
        return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }
}
