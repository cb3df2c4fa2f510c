/*
 * Carries the authentication mode and two display flags for the user interface, filled from a
 * uiSettings JSON section or from one of two XML configuration types. Each field starts at its
 * default: default-browser authentication with both flags on. The JSON builder overwrites only
 * keys that are present and non-null.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.DirectPrintConfiguration;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.ServiceConfiguration;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UiSettings {

    private static final String KEY_SECTION_NAME = "uiSettings";
    private static final String KEY_AUTHENTICATION_MODE = "authenticationMode";
    private static final String KEY_DISPLAY_NOTIFICATIONS = "displayNotifications";
    private static final String KEY_DISPLAY_CONNECTION_ERROR_MESSAGEBOXES = "displayConnectionErrorMessageBoxes";

    private Settings.AuthenticationMode authenticationMode = Settings.AuthenticationMode.DEFAULT_BROWSER;
    private boolean displayNotifications = true;
    private boolean displayConnectionErrorMessageBoxes = true;

    /**
     * A missing or JSON-null uiSettings section returns the defaults unchanged.
     */
    public static UiSettings build(JsonNode parent){
        var setting = new UiSettings();
        var node = parent.get(KEY_SECTION_NAME);
        if(node == null || node.isNull())
            return setting;

        if(node.get(KEY_AUTHENTICATION_MODE) != null && !node.get(KEY_AUTHENTICATION_MODE).isNull()) {
            setting.setAuthenticationMode(Settings.AuthenticationMode.getEnum(node.get(KEY_AUTHENTICATION_MODE).asText(Settings.AuthenticationMode.DEFAULT_BROWSER.getName())));
        }

        if(node.get(KEY_DISPLAY_NOTIFICATIONS) != null && !node.get(KEY_DISPLAY_NOTIFICATIONS).isNull()) {
            // asBoolean(true) reads true and false, maps numbers by zero or non-zero, and falls
            // back to true for other text such as "yes".
            setting.setDisplayNotifications(node.get(KEY_DISPLAY_NOTIFICATIONS).asBoolean(true));
        }

        if(node.get(KEY_DISPLAY_CONNECTION_ERROR_MESSAGEBOXES) != null && !node.get(KEY_DISPLAY_CONNECTION_ERROR_MESSAGEBOXES).isNull()) {
            setting.setDisplayConnectionErrorMessageBoxes(node.get(KEY_DISPLAY_CONNECTION_ERROR_MESSAGEBOXES).asBoolean(true));
        }

        return setting;
    }

    /**
     * Copies all three values straight from the service configuration, with no defaults applied in
     * between.
     */
    public static UiSettings build(ServiceConfiguration configuration) {
        var setting = new UiSettings();
        setting.setAuthenticationMode(configuration.getAuthenticationMode());
        setting.setDisplayNotifications(configuration.getDisplayNotifications());
        setting.setDisplayConnectionErrorMessageBoxes(configuration.getDisplayConnectionErrorMessageBoxes());

        return setting;
    }

    public static UiSettings build(DirectPrintConfiguration configuration) {
        var setting = new UiSettings();
        setting.setAuthenticationMode(configuration.getAuthenticationMode());
        setting.setDisplayNotifications(configuration.getDisplayNotifications());
        // The direct-print configuration is not consulted for this flag, so on this path it is
        // always true.
        setting.setDisplayConnectionErrorMessageBoxes(true);

        return setting;
    }
}
