/*
 * Sets configuration.json's logging level to debug before the service starts, prints one job as
 * alice, and checks the service log for the redacted forms of her name, the job folder, the server
 * address and the client secret, and that "alice" appears nowhere in it.
 */
package com.dranotia.lpmc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The service's log of a print job under configuration.json's logger settings: the debug level, with private
 * information and IP addresses redacted as by default.
 */
class DataPrivacyLogIT {

    @Test
    void aJobsLogLinesShowFilteredForTheUserNameAndAddresses() throws Exception {
        try (InstalledClient client = InstalledClient.install("cloud")) {
            ObjectMapper mapper = new ObjectMapper();
            ObjectNode configuration = (ObjectNode) mapper.readTree(WebProxyIT.CONFIGURATION.toFile());
            // putObject replaces any existing loggerSettings object, so only loggingLevel is set
            // and redaction keeps its default settings.
            configuration.putObject("loggerSettings").put("loggingLevel", "debug");
            mapper.writeValue(WebProxyIT.CONFIGURATION.toFile(), configuration);
            client.startCloud();
            client.startService();

            WebProxyIT.print("alice");
            client.waitForServiceLog("Job successfully submitted to cloud.");
            String log = client.serviceLog();
            for (String line : List.of("LPMCLogger - setting loggingLevel to debug", "User [filtered] authenticated successfully",
                    "/Jobs/[filtered]/CloudServer/", "http://[filtered]:8090/print-management-service/", "client_secret=[[filtered]]")) {
                assertTrue(log.contains(line), line + " not in " + log);
            }
            // Covers every log line, not only the ones listed above.
            assertFalse(log.contains("alice"), log);
        }
    }
}
