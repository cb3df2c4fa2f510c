/*
 * Builds the direct print settings: queue name, loopback port (default 9169), a list of
 * per-printer PrintSettings and two secure print flags. The JSON builder returns null when its
 * section is absent. Otherwise it fills the list element by element through PrintSettings.build
 * and applies the shared queue name and port last. The configuration builder maps each print
 * setting detail, derives the queue name from the driver and sets port 9169; the no-argument
 * builder gives the default name and port.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.DirectPrintConfiguration;
import com.dranotia.lpmc.universal.commons.utility.Constants;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class DirectPrintSettings extends CommonPrintSettings {

    public static final int DEFAULT_LOOPBACK_PORT = 9169;

    private static final String KEY_SECTION_NAME = "directPrintSettings";

    private static final String KEY_PRINT_SETTINGS = "printSettings";

    private static final String KEY_ALLOW_SECURE_PRINT_ONLY = "allowSecurePrintOnly";

    private static final String KEY_PREFER_SP_USING_PRINT_CRYPTION = "preferSecurePrintUsingPrintCryption";

    private static final String DEFAULT_QUEUE_NAME = "Direct Print Management";

    /**
     * Starts empty rather than null, so a section without printSettings still yields an empty
     * list.
     */
    private List<PrintSettings> printSettings = new ArrayList<PrintSettings>();

    private boolean allowSecurePrintOnly = false;

    private boolean preferSecurePrintUsingPrintCryption = false;

    public DirectPrintSettings() {
        super();

        setLoopbackPort(DirectPrintSettings.DEFAULT_LOOPBACK_PORT);
    }

    public static DirectPrintSettings build(final JsonNode parent) {
        DirectPrintSettings setting = null;

        JsonNode node = parent.get(DirectPrintSettings.KEY_SECTION_NAME);
        if (node == null || node.isNull()) {
            return setting;
        }
        setting = new DirectPrintSettings();
        JsonNode nodePrintSettings = node.get(DirectPrintSettings.KEY_PRINT_SETTINGS);
        // A present printSettings value replaces the list even when it is not an array; the list
        // then becomes empty.
        if (nodePrintSettings != null && !nodePrintSettings.isNull()) {
            setting.setPrintSettings(jsonArrayToList(nodePrintSettings));
        }
        if (node.get(DirectPrintSettings.KEY_ALLOW_SECURE_PRINT_ONLY) != null
                && !node.get(DirectPrintSettings.KEY_ALLOW_SECURE_PRINT_ONLY).isNull()) {
            setting.setAllowSecurePrintOnly(node.get(DirectPrintSettings.KEY_ALLOW_SECURE_PRINT_ONLY).asBoolean());
        }
        if (node.get(DirectPrintSettings.KEY_PREFER_SP_USING_PRINT_CRYPTION) != null
                && !node.get(DirectPrintSettings.KEY_PREFER_SP_USING_PRINT_CRYPTION).isNull()) {
            setting.setPreferSecurePrintUsingPrintCryption(
                    node.get(DirectPrintSettings.KEY_PREFER_SP_USING_PRINT_CRYPTION).asBoolean());
        }
        // Runs after the direct print keys, but it touches only queueName and loopbackPort, so the
        // order between them carries no weight.
        setting.setProperties(node);
        return setting;
    }

    private static List<PrintSettings> jsonArrayToList(final JsonNode nodeArray) {
        List<PrintSettings> list = new ArrayList<PrintSettings>();
        // A non-array node, such as an object, produces an empty list without error; each array
        // element, JSON nulls included, is passed to PrintSettings.build.
        if (nodeArray.isArray()) {
            for (final JsonNode node : nodeArray) {
                list.add(PrintSettings.build(node));
            }
        }
        return list;
    }

    public static DirectPrintSettings build(final DirectPrintConfiguration configuration) {
        DirectPrintSettings setting = new DirectPrintSettings();
        List<PrintSettings> printSettings = Arrays.stream(
                        configuration.getAllPrintSettingDetails().getPrintSettingDetails())
                .map(printSettingsDetail -> PrintSettings.build(printSettingsDetail)).toList();

        setting.setPrintSettings(printSettings);

        // With a null, empty or "Unknown" (case ignored) driver, queueName stays null, because
        // this builder has no OS fallback name.
        final String driverName = configuration.getDriverName();
        // Use the driver-based queue name when a driver is known
        if (driverName != null && !driverName.isEmpty() && !"Unknown".equalsIgnoreCase(driverName)) {

            final String queueName = OSUtility.getInstance()
                    .getDefaultQueueName(Constants.ClientMode.DIRECT, driverName);

            setting.setQueueName(queueName);
        }
        // Always 9169, repeating the constructor default.
        setting.setLoopbackPort(DirectPrintSettings.DEFAULT_LOOPBACK_PORT);

        return setting;
    }

    public static DirectPrintSettings build() {
        final DirectPrintSettings setting = new DirectPrintSettings();
        setting.setQueueName(DEFAULT_QUEUE_NAME);
        return setting;
    }
}
