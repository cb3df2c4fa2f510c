/*
 * Day-selection choices, each tied to its wire string; get maps such a string back to a constant.
 */
package com.dranotia.mse.lpm.domain.api.v3.printpolicies;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum DaysSelectionOptions {
  ALL_DAYS("alldays"),
  WEEKDAYS("weekdays"),
  CUSTOM("custom");

  private final String name;

  DaysSelectionOptions(String name) {
    this.name = name;
  }

  @JsonValue
  public String getName() {
    return name;
  }

  /**
   * Exact, case-sensitive match; unknown or null input returns null.
   */
  public static DaysSelectionOptions get(String name) {
    return Arrays.stream(DaysSelectionOptions.values())
        .filter(value -> value.name.equals(name))
        .findFirst()
        .orElse(null);
  }
}
