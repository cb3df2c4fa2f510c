package com.dranotia.lpmc.universal.commons.models.configuration.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.DirectPrintConfiguration;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.ServiceConfiguration;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class ServerSettings {
    /**
     * Default version that every new instance holds and that both XML builders set again
     * explicitly.
     */
    private static final String API_VERSION = "3.0";

    private static final String KEY_SECTION_NAME = "serverSettings";
    private static final String KEY_API_VERSION = "apiVersion";
    private static final String KEY_IDP_SERVER_URL = "idpServerUrl";
    private static final String KEY_CPM_SERVER_URL = "cpmServerUrl";

    private String apiVersion = API_VERSION;
    private String idpServerUrl;
    private String cpmServerUrl;

    public static ServerSettings build(JsonNode parent) {
        var setting = new ServerSettings();
        var node = parent.get(KEY_SECTION_NAME);
        if (node == null || node.isNull()) {
            return setting;
        }
        // apiVersion is optional; without it the 3.0 default is kept.
        if (node.get(KEY_API_VERSION) != null && !node.get(KEY_API_VERSION).isNull()) {
            setting.setApiVersion(node.get(KEY_API_VERSION).asText());
        }

        // The URL keys are optional too; a missing key leaves the URL null.
        if (node.get(KEY_IDP_SERVER_URL) != null && !node.get(KEY_IDP_SERVER_URL).isNull()) {
            setting.setIdpServerUrl(node.get(KEY_IDP_SERVER_URL).asText());
        }
        if (node.get(KEY_CPM_SERVER_URL) != null && !node.get(KEY_CPM_SERVER_URL).isNull()) {
            setting.setCpmServerUrl(node.get(KEY_CPM_SERVER_URL).asText());
        }

        return setting;
    }

    /**
     * Sets the URLs from the server configuration first and then lets the serverless one overwrite
     * both; with neither present, both URLs stay null.
     */
    public static ServerSettings build(ServiceConfiguration configuration) {
        var setting = new ServerSettings();
        setting.setApiVersion(API_VERSION);
        if (configuration.getServerConfig() != null) {
            setting.setIdpServerUrl("https://".concat(configuration.getServerConfig().getIdpServerSettings().getServerIP()));
            setting.setCpmServerUrl("https://".concat(configuration.getServerConfig().getServerSettings().getServerIP()));
        }
        // A serverless configuration, when present, takes precedence over the server configuration
        if (configuration.getServerlessConfig() != null) {
            setting.setIdpServerUrl("https://".concat(configuration.getServerlessConfig().getServerAPISettings().getIdpServerSettings().getServerIP()));
            setting.setCpmServerUrl("https://".concat(configuration.getServerlessConfig().getServerSettings().getServerIP()));
        }

        return setting;
    }

    public static ServerSettings build(DirectPrintConfiguration configuration) {
        var setting = new ServerSettings();
        setting.setApiVersion(API_VERSION);
        setting.setIdpServerUrl("https://".concat(configuration.getIdpServerSettings().getServerIP()));
        setting.setCpmServerUrl("https://".concat(configuration.getLpmServerSettings().getServerIP()));

        return setting;
    }
}
