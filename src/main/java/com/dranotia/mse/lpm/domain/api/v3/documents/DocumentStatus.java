/*
 * Lifecycle states of a document, each serialized under its own constant name.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.List;

public enum DocumentStatus {
  PROVISIONED("PROVISIONED"),
  TRANSLATING("TRANSLATING"),
  TRANSLATED("TRANSLATED"),
  PROCESSING("PROCESSING"),
  PROCESSED("PROCESSED"),
  READY("READY"),
  UNSUPPORTED_FILE_TYPE("UNSUPPORTED_FILE_TYPE"),
  CONVERSION_FAILED("CONVERSION_FAILED"),
  INTERNAL_ERROR("INTERNAL_ERROR"),
  DETACHED("DETACHED"),
  MAX_PAGES_EXCEEDED("MAX_PAGES_EXCEEDED");

  private final String name;

  /**
   * States where processing stops: READY plus four failure states. The List.of result cannot be
   * modified. DETACHED and the in-progress states are not in it.
   */
  public static List<DocumentStatus> HALT_STATES =
      List.of(READY, INTERNAL_ERROR, CONVERSION_FAILED, UNSUPPORTED_FILE_TYPE,MAX_PAGES_EXCEEDED);

  DocumentStatus(String name) {
    this.name = name;
  }

  @JsonValue
  public String getName() {
    return this.name;
  }
}
