/*
 * Builds the cloud print queue settings (queue name and a loopback port that defaults to 9168)
 * from a JSON section, from a service configuration, or as plain defaults. The JSON and
 * configuration builders return null when their source section is absent. The configuration
 * builder picks the queue name in this order: an explicitly configured name, then a name derived
 * from the print driver, then an OS fallback.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.json;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.JsonNode;
import com.dranotia.lpmc.universal.commons.app.AppDataPersistence;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.ServiceConfiguration;
import com.dranotia.lpmc.universal.commons.utility.Constants;
import com.dranotia.lpmc.universal.commons.utility.OSInfo;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;

/**
 * Puts queueName and loopbackPort first when serialized.
 */
@JsonPropertyOrder({CommonPrintSettings.KEY_QUEUE_NAME, CommonPrintSettings.KEY_LOOPBACK_PORT})
public class CloudPrintSettings extends CommonPrintSettings {

    public static final int DEFAULT_LOOPBACK_PORT = 9168;
    public static final String KEY_SECTION_NAME = "cloudPrintSettings";

    private static final String DEFAULT_QUEUE_NAME = "Cloud Print Management";

    public CloudPrintSettings() {
        super();

        // Every instance starts at 9168 before any builder overrides it.
        setLoopbackPort(CloudPrintSettings.DEFAULT_LOOPBACK_PORT);
    }

    public static CloudPrintSettings build(final JsonNode parent) {
        CloudPrintSettings setting = null;

        JsonNode node = parent.get(CloudPrintSettings.KEY_SECTION_NAME);
        if (node == null || node.isNull()) {
            return setting;
        }
        setting = new CloudPrintSettings();
        // Only present keys replace the defaults, so a section without loopbackPort keeps 9168.
        setting.setProperties(node);
        return setting;
    }

    public static CloudPrintSettings build(final ServiceConfiguration configuration) {
        CloudPrintSettings setting = null;

        if (configuration.getServerConfig() != null) {
            setting = new CloudPrintSettings();
            if(configuration.getConfiguredPrintQueueName() != null &&
                    configuration.getConfiguredPrintQueueName().getCloudPrintQueueName() != null &&
                    !configuration.getConfiguredPrintQueueName().getCloudPrintQueueName().trim().isBlank()) {
                setting.setQueueName(configuration.getConfiguredPrintQueueName().getCloudPrintQueueName());
            } else {

                // The persisted driver wins whenever it is non-null, even if empty, and an empty
                // one skips the configuration's driver. A null, empty or "UNKNOWN" (case ignored)
                // driver gives "Cloud_Print_Management" on macOS or Unix; on other systems
                // queueName stays null.
                String driverName = AppDataPersistence.getInstance().getPrintDriver() != null
                        ? AppDataPersistence.getInstance().getPrintDriver()
                        : configuration.getDriverName();

                // Use the driver-based queue name when a driver is known
                if (driverName != null && !driverName.isEmpty() && !"Unknown".equalsIgnoreCase(driverName)) {
                    // The cloud queue name is derived from the driver, regardless of the OS
                    final String queueName = OSUtility.getInstance()
                            .getDefaultQueueName(Constants.ClientMode.CLOUD, driverName);
                    setting.setQueueName(queueName);
                } else if (OSInfo.isMac() || OSInfo.isUnix()) {
                    // On macOS/*nix without a known driver, fall back to the default name with underscores
                    setting.setQueueName(DEFAULT_QUEUE_NAME.replace(" ", "_"));
                }
            }
            // Requires getCaptureSettings() to be non-null; the configured port replaces 9168.
            setting.setLoopbackPort(configuration.getServerConfig().getCaptureSettings().getLoopbackPort());
        }
        return setting;
    }

    // Non-null instance with the spaced name "Cloud Print Management" and port 9168.
    public static CloudPrintSettings build() {
        CloudPrintSettings settings = new CloudPrintSettings();
        settings.setQueueName(DEFAULT_QUEUE_NAME);

        return settings;
    }
}
