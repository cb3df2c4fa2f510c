/*
 * Describes whether a web proxy is used and at what address, filled from a webProxySettings JSON
 * section or copied from either XML configuration type. When the section is missing, the JSON
 * builder returns a defaulted object that is enabled with a blank address. Both XML builders
 * instead return null when the configuration has no web proxy settings, so their result can be
 * null.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.DirectPrintConfiguration;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.ServiceConfiguration;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class WebProxySettings {

    private static final String KEY_SECTION_NAME = "webProxySettings";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_ADDRESS = "address";

    private boolean enabled = true;
    private String address = "";

    public static WebProxySettings build(JsonNode parent){
        var setting = new WebProxySettings();
        var node = parent.get(KEY_SECTION_NAME);
        if(node == null || node.isNull())
            return setting;

        if(node.get(KEY_ENABLED) != null && !node.get(KEY_ENABLED).isNull()) {
            // Non-boolean text such as "on" falls back to true through the asBoolean default.
            setting.setEnabled(node.get(KEY_ENABLED).asBoolean(true));
        }

        if(node.get(KEY_ADDRESS) != null && !node.get(KEY_ADDRESS).isNull()) {
            setting.setAddress(node.get(KEY_ADDRESS).asText(""));
        }

        return setting;
    }

    /**
     * Copies both fields as they are, so if the configuration's address is null it replaces the
     * blank default.
     */
    public static WebProxySettings build(ServiceConfiguration configuration) {
        WebProxySettings setting = null;
        if(configuration.getWebproxySettings() != null) {
            setting = new WebProxySettings();
            setting.setEnabled(configuration.getWebproxySettings().isEnabled());
            setting.setAddress(configuration.getWebproxySettings().getAddress());
        }

        return setting;
    }

    /**
     * Does the same copy as the service builder, reading from the direct-print type.
     */
    public static WebProxySettings build(DirectPrintConfiguration configuration) {
        WebProxySettings setting = null;
        if(configuration.getWebproxySettings() != null) {
            setting = new WebProxySettings();
            setting.setEnabled(configuration.getWebproxySettings().isEnabled());
            setting.setAddress(configuration.getWebproxySettings().getAddress());
        }

        return setting;
    }
}
