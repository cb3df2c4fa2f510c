/*
 * Reads one print destination (loopback port, port name, queue name and IP address) from either a
 * JSON node or an XML detail record. The loopback port and queue name are stored through setters
 * inherited from CommonPrintSettings, while the port name and address are fields of this class.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.PrintSettingDetails;

import lombok.Getter;
import lombok.Setter;

public class PrintSettings extends CommonPrintSettings {
  private static final String KEY_LOOPBACK_PORT_NAME = "loopbackPortName";
  private static final String KEY_IP_ADDRESS = "ipAddress";

  @Getter @Setter private String loopbackPortName;
  @Getter @Setter private String ipAddress;

  public static PrintSettings build(JsonNode jsonNode) {
    // Returns null for a missing, null or empty node. Any other node gives an instance whose
    // fields are set only for keys that are present and not JSON null.
    if (jsonNode == null || jsonNode.isNull() || jsonNode.isEmpty()) {
      return null;
    }

    PrintSettings setting = new PrintSettings();

    if (jsonNode.get("loopbackPort") != null && !jsonNode.get("loopbackPort").isNull()) {
      // asInt(0) turns text that isn't a number into 0, while the text "9100" still gives 9100.
      setting.setLoopbackPort(jsonNode.get("loopbackPort").asInt(0));
    }

    if (jsonNode.get(KEY_LOOPBACK_PORT_NAME) != null
        && !jsonNode.get(KEY_LOOPBACK_PORT_NAME).isNull()) {
      setting.setLoopbackPortName(jsonNode.get(KEY_LOOPBACK_PORT_NAME).asText());
    }

    if (jsonNode.get("queueName") != null && !jsonNode.get("queueName").isNull()) {
      setting.setQueueName(jsonNode.get("queueName").asText());
    }

    if (jsonNode.get(KEY_IP_ADDRESS) != null && !jsonNode.get(KEY_IP_ADDRESS).isNull()) {
      setting.setIpAddress(jsonNode.get(KEY_IP_ADDRESS).asText());
    }

    return setting;
  }

  /**
   * Copies all four values as they are, nulls included. The XML names print queue name and
   * destination IP address map onto queueName and ipAddress.
   */
  public static PrintSettings build(PrintSettingDetails printSettingDetails) {
    PrintSettings printSettings = new PrintSettings();

    printSettings.setLoopbackPort(printSettingDetails.getLoopbackPort());
    printSettings.setLoopbackPortName(printSettingDetails.getLoopbackPortName());
    printSettings.setQueueName(printSettingDetails.getPrintQueueName());
    printSettings.setIpAddress(printSettingDetails.getDestIpAddress());

    return printSettings;
  }
}
