/*
 * Decides whether a configuration has offline-print settings and reads their two flags. A present
 * offlinePrintSettings section is parsed. If that section is absent but a cloud or hybrid section
 * exists, a default instance with both flags false is returned; otherwise the result is null.
 * LpmcConfiguration later drops the result whenever a direct-print section is present.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.json;

import com.fasterxml.jackson.databind.JsonNode;

import lombok.Getter;
import lombok.Setter;

public class OfflinePrintSettings {
  private static final String KEY_SECTION_NAME = "offlinePrintSettings";
  private static final String KEY_ALLOW_SECURE_PRINT_ONLY = "allowSecurePrintOnly";
  private static final String KEY_PREFER_SP_USING_PRINT_CRYPTION =
      "preferSecurePrintUsingPrintCryption";

  @Getter @Setter private boolean allowSecurePrintOnly = false;
  @Getter @Setter private boolean preferSecurePrintUsingPrintCryption = false;

  public static OfflinePrintSettings build(JsonNode jsonNode) {
    JsonNode offlinePrintNode = jsonNode.get(KEY_SECTION_NAME);
    // A section that is an empty object still yields an instance, with both flags false.
    if (offlinePrintNode != null && !offlinePrintNode.isNull()) {
      OfflinePrintSettings offlinePrintSettings = new OfflinePrintSettings();

      // check for allowSecurePrintOnly and set if it is set
      if (offlinePrintNode.get(KEY_ALLOW_SECURE_PRINT_ONLY) != null
          && !offlinePrintNode.get(KEY_ALLOW_SECURE_PRINT_ONLY).isNull()) {
        offlinePrintSettings.setAllowSecurePrintOnly(
            offlinePrintNode.get(KEY_ALLOW_SECURE_PRINT_ONLY).asBoolean());
      }

      // check for preferSecurePrintUsingPrintCryption and set if it is set
      if (offlinePrintNode.get(KEY_PREFER_SP_USING_PRINT_CRYPTION) != null
          && !offlinePrintNode.get(KEY_PREFER_SP_USING_PRINT_CRYPTION).isNull()) {
        offlinePrintSettings.setPreferSecurePrintUsingPrintCryption(
            offlinePrintNode.get(KEY_PREFER_SP_USING_PRINT_CRYPTION).asBoolean());
      }

      return offlinePrintSettings;
    }

    // These keys are looked up directly on the root and match the names LpmcConfiguration uses for
    // those sections.
    JsonNode cloudPrintNode = jsonNode.get("cloudPrintSettings");
    JsonNode hybridPrintNode = jsonNode.get("hybridPrintSettings");

    if ((cloudPrintNode != null && !cloudPrintNode.isNull())
        || (hybridPrintNode != null && !hybridPrintNode.isNull())) {
      // if cloudPrintSettings or hybridPrintSettings exists then offlinePrintSettings must too
      return OfflinePrintSettings.build();
    }

    return null;
  }

  /**
   * Gives an instance with both flags false.
   */
  public static OfflinePrintSettings build() {
    return new OfflinePrintSettings();
  }
}
