/*
 * Holds logging options (level, whether IP addresses are logged, whether private information is
 * redacted) and builds them from a JSON section or from a service or direct print configuration.
 * The JSON builder overwrites only keys that are present and not null. The service builder copies
 * all three values unconditionally, while the direct print builder copies them only when a logger
 * is configured.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.json;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.JsonNode;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.DirectPrintConfiguration;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.ServiceConfiguration;

import lombok.Getter;
import lombok.Setter;

/**
 * Fixes the serialized order to level, IP flag, redaction flag.
 */
@JsonPropertyOrder({"loggingLevel", "logIpAddresses", "redactPrivateInformation"})
@Getter
@Setter
public class LoggerSettings {

    private static final String KEY_SECTION_NAME = "loggerSettings";

    private static final String KEY_LOGGING_LEVEL = "loggingLevel";

    private static final String KEY_LOG_IP_ADDRESSES = "logIpAddresses";

    private static final String KEY_REDACT_PRIVATE_INFORMATION = "redactPrivateInformation";

    // Defaults: INFO level, IP addresses not logged, private information redacted.
    private Settings.LoggingLevel loggingLevel = Settings.LoggingLevel.INFO;

    private boolean logIpAddresses = false;

    private boolean redactPrivateInformation = true;

    public static LoggerSettings build(final JsonNode parent) {
        LoggerSettings setting = new LoggerSettings();

        JsonNode node = parent.get(LoggerSettings.KEY_SECTION_NAME);
        if (node == null || node.isNull()) {
            return setting;
        }
        if (node.get(LoggerSettings.KEY_LOGGING_LEVEL) != null
                && !node.get(LoggerSettings.KEY_LOGGING_LEVEL).isNull()) {
            // asText turns any scalar into text, so a number such as 3 reaches getEnum as "3".
            setting.setLoggingLevel(Settings.LoggingLevel.getEnum(
                    node.get(LoggerSettings.KEY_LOGGING_LEVEL).asText(Settings.LoggingLevel.INFO.getName())));
        }
        if (node.get(LoggerSettings.KEY_LOG_IP_ADDRESSES) != null
                && !node.get(LoggerSettings.KEY_LOG_IP_ADDRESSES).isNull()) {
            setting.setLogIpAddresses(node.get(LoggerSettings.KEY_LOG_IP_ADDRESSES).asBoolean());
        }
        if (node.get(LoggerSettings.KEY_REDACT_PRIVATE_INFORMATION) != null
                && !node.get(LoggerSettings.KEY_REDACT_PRIVATE_INFORMATION).isNull()) {
            setting.setRedactPrivateInformation(node.get(LoggerSettings.KEY_REDACT_PRIVATE_INFORMATION).asBoolean());
        }
        return setting;
    }

    public static LoggerSettings build(final ServiceConfiguration configuration) {
        LoggerSettings setting = new LoggerSettings();
        // Requires getLogger() to be non-null, unlike the direct print builder, which checks for
        // it.
        setting.setLoggingLevel(configuration.getLogger().getLoggingLevel());
        setting.setLogIpAddresses(configuration.getLogIpAddresses());
        setting.setRedactPrivateInformation(configuration.getRedactPrivateInformationFromLogs());
        return setting;
    }

    public static LoggerSettings build(DirectPrintConfiguration configuration) {
        LoggerSettings setting = new LoggerSettings();

        // With no logger, the IP and redaction flags are not read either and keep their defaults.
        if (configuration.getLogger() != null) {
            setting = new LoggerSettings();
            setting.setLoggingLevel(configuration.getLogger().getLoggingLevel());
            setting.setLogIpAddresses(configuration.getLogIpAddresses());
            setting.setRedactPrivateInformation(configuration.getRedactPrivateInformationFromLogs());
        }
        return setting;
    }
}
