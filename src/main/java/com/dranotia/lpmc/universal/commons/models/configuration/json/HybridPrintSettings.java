/*
 * Builds hybrid print settings (queue name, loopback port defaulting to 9167, and a late binding
 * flag) from a JSON section, from a service configuration, or as defaults. The JSON and
 * configuration builders return null when the hybrid section or the serverless configuration is
 * absent. The queue name comes from a configured name first, then a driver-derived name, then, on
 * macOS or Unix, the default name with underscores.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.json;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.JsonNode;
import com.dranotia.lpmc.universal.commons.app.AppDataPersistence;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.ServiceConfiguration;
import com.dranotia.lpmc.universal.commons.utility.Constants;
import com.dranotia.lpmc.universal.commons.utility.OSInfo;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import lombok.Getter;
import lombok.Setter;

@JsonPropertyOrder({CommonPrintSettings.KEY_QUEUE_NAME, CommonPrintSettings.KEY_LOOPBACK_PORT,
        "lateBindingEnabled"})
@Getter
@Setter
public class HybridPrintSettings extends CommonPrintSettings {

    public static final int DEFAULT_LOOPBACK_PORT = 9167;

    public static final String KEY_SECTION_NAME = "hybridPrintSettings";

    private static final String KEY_LATE_BINDING_ENABLED = "lateBindingEnabled";

    private static final String DEFAULT_QUEUE_NAME = "Hybrid Print Management";

    // Stays true in the JSON builder when the key is absent; the configuration builder sets it to
    // false when there is no late bind configuration.
    private boolean lateBindingEnabled = true;

    public HybridPrintSettings() {

        // The implicit super() runs first, then the port is set to 9167.
        setLoopbackPort(HybridPrintSettings.DEFAULT_LOOPBACK_PORT);
    }

    public static HybridPrintSettings build(final JsonNode parent) {
        HybridPrintSettings setting = null;

        JsonNode node = parent.get(HybridPrintSettings.KEY_SECTION_NAME);
        if (node == null || node.isNull()) {
            return setting;
        }
        setting = new HybridPrintSettings();
        // Shared keys are applied first, then lateBindingEnabled; they touch different fields.
        setting.setProperties(node);
        if (node.get(HybridPrintSettings.KEY_LATE_BINDING_ENABLED) != null
                && !node.get(HybridPrintSettings.KEY_LATE_BINDING_ENABLED).isNull()) {
            setting.setLateBindingEnabled(node.get(HybridPrintSettings.KEY_LATE_BINDING_ENABLED).asBoolean());
        }
        return setting;
    }

    public static HybridPrintSettings build(final ServiceConfiguration configuration) {
        HybridPrintSettings setting = null;

        if (configuration.getServerlessConfig() != null) {
            setting = new HybridPrintSettings();
            if(configuration.getConfiguredPrintQueueName() != null &&
                    configuration.getConfiguredPrintQueueName().getHybridPrintQueueName() != null &&
                    !configuration.getConfiguredPrintQueueName().getHybridPrintQueueName().trim().isBlank()) {
                setting.setQueueName(configuration.getConfiguredPrintQueueName().getHybridPrintQueueName());
            } else {

                // The persisted driver takes precedence whenever it is non-null, even if empty.
                // For example, a persisted "" skips the configuration's driver and gives
                // "Hybrid_Print_Management" on macOS or Unix; elsewhere it leaves queueName null.
                String driverName = AppDataPersistence.getInstance().getPrintDriver() != null
                        ? AppDataPersistence.getInstance().getPrintDriver()
                        : configuration.getDriverName();

                // Use the driver-based queue name when a driver is known
                if (driverName != null && !driverName.isEmpty() && !"Unknown".equalsIgnoreCase(driverName)) {
                    // The hybrid queue name is derived from the driver, regardless of the OS
                    final String queueName = OSUtility.getInstance()
                            .getDefaultQueueName(Constants.ClientMode.HYBRID, driverName);
                    setting.setQueueName(queueName);
                } else if (OSInfo.isMac() || OSInfo.isUnix()) {
                    // On macOS/*nix without a known driver, fall back to the default name with underscores
                    setting.setQueueName(DEFAULT_QUEUE_NAME.replace(" ", "_"));
                }
            }
            // Requires getCaptureSettings() to be non-null; the serverless capture port replaces
            // 9167.
            setting.setLoopbackPort(configuration.getServerlessConfig().getCaptureSettings().getLoopbackPort());
            // The null check short-circuits, so a missing late bind configuration yields false
            // without calling its getter.
            setting.setLateBindingEnabled(
                    configuration.getLateBindConfig() != null && configuration.getLateBindConfig().getLateBindingEnabled());

        }
        return setting;
    }

    // Non-null instance with the spaced name "Hybrid Print Management", port 9167 and late binding
    // on.
    public static HybridPrintSettings build() {
        HybridPrintSettings settings = new HybridPrintSettings();
        settings.setQueueName(DEFAULT_QUEUE_NAME);

        return settings;
    }
}
