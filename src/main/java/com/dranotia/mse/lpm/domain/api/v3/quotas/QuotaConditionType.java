/*
 * Lists the three quota conditions, ok, warning and exceeded, as lowercase strings used both for
 * JSON output and for parsing back.
 */
package com.dranotia.mse.lpm.domain.api.v3.quotas;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.List;

public enum QuotaConditionType {
  OK("ok"),
  WARNING("warning"),
  EXCEEDED("exceeded");

  private final String name;

  QuotaConditionType(String name) {
    this.name = name;
  }

  @JsonValue
  public String getName() {
    return name;
  }

  public static List<QuotaConditionType> getAll() {
      return Arrays.asList(QuotaConditionType.values());
  }

  /**
   * Scans the constants in declaration order and compares the lowercase string: "warning" returns
   * WARNING, while "WARNING", unknown or null input throws IllegalArgumentException.
   */
  public static QuotaConditionType fromString(String condition) {
      for (QuotaConditionType quotaConditionType : QuotaConditionType.getAll()) {
          if (quotaConditionType.name.equals(condition)) {
              return quotaConditionType;
          }
      }
      throw new IllegalArgumentException("No quota condition type found for " + condition);
  }
}
