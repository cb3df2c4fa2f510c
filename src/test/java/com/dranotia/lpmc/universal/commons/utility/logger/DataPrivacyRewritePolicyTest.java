package com.dranotia.lpmc.universal.commons.utility.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.network.crypto.LocalKeys;
import com.dranotia.lpmc.universal.commons.utility.ConfigurationHelper;

import java.net.InetAddress;

import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.message.SimpleMessage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/**
 * The log's redaction rules as the log4j2.xml rewrite applies them: the user name, e-mail addresses, the host
 * name, MAC and IP addresses as the logger settings say; the client secret and tokens always.
 */
class DataPrivacyRewritePolicyTest {

    private static final String OWNER_ID = "7d17a9ce-5da8-394b-b9d5-09ed91595b4e";

    private String line;

    @BeforeEach
    void jobOfAlice() throws Exception {
        System.setProperty(DataPrivacyMessage.USERNAME_KEY, "alice");
        System.setProperty(DataPrivacyMessage.TOKEN_OWNER_ID_KEY, OWNER_ID);
        line = "job of alice <alice@corp.example> owner " + OWNER_ID + " on " + InetAddress.getLocalHost().getHostName()
                + " 10.77.0.2 3C:52:82:0A:1B:2C";
    }

    @AfterEach
    void noUser() {
        System.clearProperty(DataPrivacyMessage.USERNAME_KEY);
        System.clearProperty(DataPrivacyMessage.TOKEN_OWNER_ID_KEY);
    }

    @Test
    void privateInformationAndIpAddressesAreRedactedByDefault() {
        assertEquals("job of [filtered] <[filtered]> owner [filtered] on [filtered] [filtered] [filtered]",
                redact("{}", line));
    }

    @Test
    void loggerSettingsKeepPrivateInformationOrIpAddresses() {
        assertEquals(line, redact("{\"loggerSettings\":{\"redactPrivateInformation\":false,\"logIpAddresses\":true}}", line));
        assertEquals(line.replace("10.77.0.2", "[filtered]"),
                redact("{\"loggerSettings\":{\"redactPrivateInformation\":false}}", line));
        assertEquals("job of [filtered] <[filtered]> owner [filtered] on [filtered] 10.77.0.2 [filtered]",
                redact("{\"loggerSettings\":{\"logIpAddresses\":true}}", line));
    }

    @Test
    void nameAndAddressAreRedactedAsWrittenNotAsPatterns() {
        System.setProperty(DataPrivacyMessage.USERNAME_KEY, "alice(x)");
        assertEquals("job of [filtered] at [filtered], serial 101770002",
                redact("{}", "job of alice(x) at 10.77.0.2, serial 101770002"));
    }

    @Test
    void clientSecretAndTokensAreAlwaysRedacted() {
        String settings = "{\"loggerSettings\":{\"redactPrivateInformation\":false,\"logIpAddresses\":true}}";
        assertEquals("client_secret=[[filtered]], Authorization: Bearer [filtered]",
                redact(settings, "client_secret=[it-secret], Authorization: Bearer eyJhbGci.eyJzdWIi-x_y"));
        assertEquals("{\"access_token\":\"[filtered]\",\"token_type\":\"bearer\",\"refresh_token\":\"[filtered]\"}",
                redact(settings, "{\"access_token\":\"at-1\",\"token_type\":\"bearer\",\"refresh_token\":\"rt-1\"}"));
        assertEquals("grant_type=refresh_token&refresh_token=[filtered], {\"token\":\"[filtered]\",\"application\":{}}",
                redact(settings, "grant_type=refresh_token&refresh_token=rt-2, {\"token\":\"app-1\",\"application\":{}}"));
    }

    /** The text as the log shows it, under these settings and the client secret "it-secret". */
    private static String redact(final String configuration, final String text) {
        ConfigurationHelper configurationHelper = mock(ConfigurationHelper.class);
        when(configurationHelper.getLpmcConfiguration()).thenReturn(LpmcConfiguration.build(configuration));
        LocalKeys localKeys = mock(LocalKeys.class);
        when(localKeys.getClientSecret("lpmc_client_secret")).thenReturn("it-secret");
        try (MockedStatic<ConfigurationHelper> helper = mockStatic(ConfigurationHelper.class);
             MockedStatic<LocalKeys> keys = mockStatic(LocalKeys.class)) {
            helper.when(ConfigurationHelper::getInstance).thenReturn(configurationHelper);
            keys.when(LocalKeys::getInstance).thenReturn(localKeys);
            return DataPrivacyRewritePolicy.createPolicy()
                    .rewrite(Log4jLogEvent.newBuilder().setMessage(new SimpleMessage(text)).build())
                    .getMessage().getFormattedMessage();
        }
    }
}
