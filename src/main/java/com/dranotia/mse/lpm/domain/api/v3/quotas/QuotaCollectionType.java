/*
 * Names the two kinds of quota collection, department and cost center, with the string Jackson
 * writes for each.
 */
package com.dranotia.mse.lpm.domain.api.v3.quotas;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum QuotaCollectionType {
  DEPARTMENT("departments"),
  COST_CENTER("costcenters");

  private final String name;

  QuotaCollectionType(String name) {
    this.name = name;
  }

  @JsonValue
  public String getName() {
    return name;
  }

  /**
   * Looks up by exact JSON string; unknown or null input returns null rather than throwing.
   */
  public static QuotaCollectionType get(String name) {
    return Arrays.stream(QuotaCollectionType.values())
        .filter(e -> e.name.equals(name))
        .findFirst()
        .orElse(null);
  }
}
