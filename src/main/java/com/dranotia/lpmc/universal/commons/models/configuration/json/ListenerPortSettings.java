/*
 * Holds the port the universal service listens on, 9443 by default. Builds it from a JSON section,
 * from a service configuration's serverless release settings, or from a direct print
 * configuration, and each builder returns a non-null instance.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.DirectPrintConfiguration;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.ServerlessConfig;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.ServiceConfiguration;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ListenerPortSettings {

    private static final String KEY_SECTION_NAME = "listenerPortSettings";

    private static final String KEY_UNIVERSAL_SERVICE_PORT = "universalServicePort";

    public static final int UNIVERSAL_SERVICE_DEFAULT_LISTEN_PORT = 9443;

    private int universalServicePort = UNIVERSAL_SERVICE_DEFAULT_LISTEN_PORT;

    public static ListenerPortSettings build(final JsonNode parent) {
        ListenerPortSettings setting = new ListenerPortSettings();

        JsonNode node = parent.get(ListenerPortSettings.KEY_SECTION_NAME);
        // An empty object keeps the default port, just as a missing or null section does.
        if (node == null || node.isNull() || node.isEmpty()) {
            return setting;
        }
        if (node.get(ListenerPortSettings.KEY_UNIVERSAL_SERVICE_PORT) != null
                && !node.get(ListenerPortSettings.KEY_UNIVERSAL_SERVICE_PORT).isNull()) {
            // asInt with a default means a value it cannot convert, such as text "abc", gives 9443
            // instead of 0.
            setting.setUniversalServicePort(
                    node.get(ListenerPortSettings.KEY_UNIVERSAL_SERVICE_PORT).asInt(UNIVERSAL_SERVICE_DEFAULT_LISTEN_PORT));
        }
        return setting;
    }

    public static ListenerPortSettings build(ServiceConfiguration configuration) {
        ListenerPortSettings setting = new ListenerPortSettings();

        ServerlessConfig serverlessConfig = configuration.getServerlessConfig();
        if (serverlessConfig != null) {
            // Without serverless configuration the port stays 9443; with it, getReleaseSettings()
            // must be non-null.
            setting.setUniversalServicePort(serverlessConfig.getReleaseSettings().getEsfListenerPort());
        }
        return setting;
    }

    public static ListenerPortSettings build(DirectPrintConfiguration configuration) {
        ListenerPortSettings setting = new ListenerPortSettings();

        // Copied as-is, with no fallback to 9443.
        setting.setUniversalServicePort(configuration.getEsfDirectPrintListenerPort());
        return setting;
    }

}
