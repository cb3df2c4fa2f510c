/*
 * Holds certificate validation options (an on/off switch, a debug flag, a revocation check mode
 * and an optional key store path), built from a JSON section or from a service or direct print
 * configuration. The JSON builder overwrites only keys that are present and not null, so missing
 * ones keep the field defaults. The two configuration builders copy the switch, debug flag and
 * revocation mode and leave the key store path null.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.DirectPrintConfiguration;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.ServiceConfiguration;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CertificateValidationSettings {

    /**
     * Name of the child object looked up in the parent node; the other keys name fields inside
     * that object.
     */
    private static final String KEY_SECTION_NAME = "certificateValidationSettings";

    private static final String KEY_CERTIFICATE_VALIDATION_SWITCH = "certificateValidationSwitch";

    private static final String KEY_CERTIFICATE_VALIDATION_DEBUG_MODE = "certificateValidationDebugMode";

    private static final String KEY_CERTIFICATE_REVOCATION_MODE = "certificateRevocationMode";

    private static final String KEY_KEY_STORE_PATH = "keyStorePath";

    /**
     * Defaults: validation on, debug off, no revocation check.
     */
    private boolean certificateValidationSwitch = true;

    private boolean certificateValidationDebugMode = false;

    private Settings.CertificateRevocationMode certificateRevocationMode = Settings.CertificateRevocationMode.NO_CHECK;
    
    /**
     * Null unless the JSON section gives a path, and left out of serialized output while null.
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private String keyStorePath = null;

    public static CertificateValidationSettings build(final JsonNode parent) {
        CertificateValidationSettings setting = new CertificateValidationSettings();

        JsonNode node = parent.get(CertificateValidationSettings.KEY_SECTION_NAME);
        // A missing or JSON-null section yields an all-default object, never null.
        if (node == null || node.isNull()) {
            return setting;
        }
        if (node.get(CertificateValidationSettings.KEY_CERTIFICATE_VALIDATION_SWITCH) != null
                && !node.get(CertificateValidationSettings.KEY_CERTIFICATE_VALIDATION_SWITCH).isNull()) {
            // asBoolean coerces the value, so text "true" gives true and a value it cannot read as
            // a boolean gives false.
            setting.setCertificateValidationSwitch(
                    node.get(CertificateValidationSettings.KEY_CERTIFICATE_VALIDATION_SWITCH).asBoolean());
        }
        if (node.get(CertificateValidationSettings.KEY_CERTIFICATE_VALIDATION_DEBUG_MODE) != null
                && !node.get(CertificateValidationSettings.KEY_CERTIFICATE_VALIDATION_DEBUG_MODE).isNull()) {
            setting.setCertificateValidationDebugMode(
                    node.get(CertificateValidationSettings.KEY_CERTIFICATE_VALIDATION_DEBUG_MODE).asBoolean());
        }
        final JsonNode crmNode = node.get(CertificateValidationSettings.KEY_CERTIFICATE_REVOCATION_MODE);
        // Unlike the other keys, a missing or null mode is set explicitly to NO_CHECK. A present
        // value goes through asInt, so text that is not a number reads as 0 before the enum
        // lookup.
        setting.setCertificateRevocationMode(
                crmNode != null && !crmNode.isNull()
                        ? Settings.CertificateRevocationMode.getEnum(crmNode.asInt())
                        : Settings.CertificateRevocationMode.NO_CHECK);

        if (node.get(CertificateValidationSettings.KEY_KEY_STORE_PATH) != null
                && !node.get(CertificateValidationSettings.KEY_KEY_STORE_PATH).isNull()) {
            // asText turns a number into text, so 123 becomes "123".
            setting.setKeyStorePath(node.get(CertificateValidationSettings.KEY_KEY_STORE_PATH).asText());
        }
        return setting;
    }

    public static CertificateValidationSettings build(ServiceConfiguration configuration) {
        CertificateValidationSettings setting = new CertificateValidationSettings();

        // Assumes a non-null configuration; the revocation mode is copied as-is, with no NO_CHECK
        // fallback.
        setting.setCertificateValidationSwitch(configuration.isCertificateValidationSwitch());
        setting.setCertificateValidationDebugMode(configuration.isCertificateValidationDebugMode());
        setting.setCertificateRevocationMode(configuration.getCertificateRevocationMode());

        return setting;
    }

    public static CertificateValidationSettings build(DirectPrintConfiguration configuration) {
        CertificateValidationSettings setting = new CertificateValidationSettings();

        setting.setCertificateValidationSwitch(configuration.isCertificateValidationSwitch());
        setting.setCertificateValidationDebugMode(configuration.isCertificateValidationDebugMode());
        setting.setCertificateRevocationMode(configuration.getCertificateRevocationMode());

        return setting;
    }
}
