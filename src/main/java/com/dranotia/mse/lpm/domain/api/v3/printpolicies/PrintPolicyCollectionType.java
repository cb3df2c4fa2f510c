/*
 * Collection kinds, each tied to its wire string; get maps that string back to a constant.
 */
package com.dranotia.mse.lpm.domain.api.v3.printpolicies;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum PrintPolicyCollectionType {
  DEPARTMENT("departments"),
  COST_CENTER("costcenters");

  private final String name;

  PrintPolicyCollectionType(String name) {
    this.name = name;
  }

  @JsonValue
  public String getName() {
    return name;
  }

  /**
   * Exact, case-sensitive match; unknown or null input gives null, not an exception.
   */
  public static PrintPolicyCollectionType get(String name) {
    return Arrays.stream(PrintPolicyCollectionType.values())
        .filter(value -> value.name.equals(name))
        .findFirst()
        .orElse(null);
  }
}
