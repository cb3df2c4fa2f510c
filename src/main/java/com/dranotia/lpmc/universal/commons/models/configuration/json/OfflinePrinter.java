/*
 * Maps one offline printer entry from JSON into a plain object with four text fields, a
 * capabilities record and a list of user names. The build method returns null for a missing, null
 * or empty entry and otherwise reads every field. Capabilities fall back to all-false flags and
 * users to an empty list when their keys are absent.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.json;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class OfflinePrinter {
  private static final String KEY_MODEL_NAME = "modelName";
  private static final String KEY_IP_ADDRESS = "ipAddress";
  private static final String KEY_HOST_NAME = "hostName";
  private static final String KEY_LOCATION = "location";
  private static final String KEY_CAPABILITIES = "capabilities";
  private static final String KEY_USERS = "users";

  private static final String KEY_DUPLEX = "duplex";
  private static final String KEY_COLOR = "color";
  private static final String KEY_MFP = "mfp";

  @Getter @Setter private String modelName;
  @Getter @Setter private String ipAddress;
  @Getter @Setter private String hostName;
  @Getter @Setter private String location;
  @Getter @Setter private Capabilities capabilities;
  @Getter @Setter private List<String> users = new ArrayList<>();

  public static OfflinePrinter build(JsonNode jsonNode) {
    // isEmpty is true for an object with no fields, so {} gives null rather than a printer with
    // null fields.
    if (jsonNode == null || jsonNode.isNull() || jsonNode.isEmpty()) {
      return null;
    }

    OfflinePrinter offlinePrinter = new OfflinePrinter();
    // These four keys must be present, because get returns null for a missing key and the asText
    // call then throws. A JSON null value instead becomes the text "null".
    offlinePrinter.setModelName(jsonNode.get(KEY_MODEL_NAME).asText());
    offlinePrinter.setIpAddress(jsonNode.get(KEY_IP_ADDRESS).asText());
    offlinePrinter.setHostName(jsonNode.get(KEY_HOST_NAME).asText());
    offlinePrinter.setLocation(jsonNode.get(KEY_LOCATION).asText());
    offlinePrinter.setCapabilities(OfflinePrinter.buildCapabilities(jsonNode));

    JsonNode usersNode = jsonNode.get(KEY_USERS);
    // Users stay an empty list when the key is absent or null.
    if (usersNode != null && !usersNode.isNull()) {
      offlinePrinter.setUsers(OfflinePrinter.jsonArrayToList(jsonNode.get(KEY_USERS)));
    }

    return offlinePrinter;
  }

  private static List<String> jsonArrayToList(JsonNode nodeArray) {
    List<String> list = new ArrayList<>();

    // A value that isn't an array, such as a single string, gives an empty list. Each element is
    // turned into text, so [1, "bob"] gives "1" and "bob".
    if (nodeArray.isArray()) {
      for (final JsonNode jsonNode : nodeArray) {
        list.add(jsonNode.asText());
      }
    }

    return list;
  }

  private static Capabilities buildCapabilities(JsonNode jsonNode) {
    Capabilities capabilities = new Capabilities();
    JsonNode capabilitiesNode = jsonNode.get(KEY_CAPABILITIES);

    // With no capabilities key, every flag stays false.
    if (capabilitiesNode == null || capabilitiesNode.isNull()) {
      return capabilities;
    }

    capabilities = new Capabilities();

    // All three keys must exist inside capabilities, since get on a missing key returns null.
    // asBoolean(false) maps text other than "true" or "false", such as "yes", to false.
    capabilities.setDuplex(capabilitiesNode.get(KEY_DUPLEX).asBoolean(false));
    capabilities.setColor(capabilitiesNode.get(KEY_COLOR).asBoolean(false));
    capabilities.setMfp(capabilitiesNode.get(KEY_MFP).asBoolean(false));

    return capabilities;
  }

  public static class Capabilities {
    @Setter private boolean duplex;
    @Setter private boolean color;
    @Setter private boolean mfp;

    public boolean isDuplex() {
      return this.duplex;
    }

    public boolean isColor() {
      return this.color;
    }

    public boolean isMfp() {
      return this.mfp;
    }
  }
}
