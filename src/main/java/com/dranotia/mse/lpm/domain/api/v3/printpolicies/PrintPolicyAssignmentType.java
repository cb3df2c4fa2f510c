/*
 * Kinds of targets a print policy can be assigned to, each serialized as its wire string; helpers
 * convert from a policy-definition type and from that string.
 */
package com.dranotia.mse.lpm.domain.api.v3.printpolicies;

import com.fasterxml.jackson.annotation.JsonValue;
import com.dranotia.mse.lpm.domain.api.v3.policies.values.PrintPolicyDefinitionAssignmentType;

import java.util.Arrays;
import java.util.List;

public enum PrintPolicyAssignmentType {
  INDIVIDUAL("individual"),
  DEPARTMENT("departments"),
  COST_CENTER("costcenters"),
  ORGANIZATION("organization");

  private final String name;

  PrintPolicyAssignmentType(String name) {
    this.name = name;
  }

  @JsonValue
  public String getName() {
    return this.name;
  }

  /**
   * Only COST_CENTER and DEPARTMENT have a counterpart; any other value, or null, yields null.
   */
  public static PrintPolicyAssignmentType getPrintPolicyAssignmentTypeFromPolicy(
      PrintPolicyDefinitionAssignmentType printPolicyDefinitionAssignmentType) {
    if (printPolicyDefinitionAssignmentType == PrintPolicyDefinitionAssignmentType.COST_CENTER) {
      return PrintPolicyAssignmentType.COST_CENTER;
    } else if (printPolicyDefinitionAssignmentType == PrintPolicyDefinitionAssignmentType.DEPARTMENT) {
      return PrintPolicyAssignmentType.DEPARTMENT;
    }
    return null;
  }

  /**
   * values() returns a new array each call, so the fixed-size list is not shared.
   */
  public static List<PrintPolicyAssignmentType> getAll() {
    return Arrays.asList(values());
  }

  /**
   * Exact, case-sensitive match on the wire string, e.g. "departments" gives DEPARTMENT but
   * "department" throws; null also throws.
   */
  public static PrintPolicyAssignmentType fromString(String assignmentType) {
    for (PrintPolicyAssignmentType printPolicyAssignmentType : getAll()) {
      if (printPolicyAssignmentType.name.equals(assignmentType)) {
        return printPolicyAssignmentType;
      }
    }
    throw new IllegalArgumentException("No print policy assignment type found for " + assignmentType);
  }
}
