/*
 * Defines the four ways a quota can be assigned, each carrying the lowercase string that Jackson
 * writes for it and that fromString maps back to the constant.
 */
package com.dranotia.mse.lpm.domain.api.v3.quotas;

import com.fasterxml.jackson.annotation.JsonValue;
import com.dranotia.mse.lpm.domain.api.v3.policies.values.QuotaDefinitionAssignmentType;

import java.util.Arrays;
import java.util.List;

public enum QuotaAssignmentType {
  INDIVIDUAL("individual"),
  DEPARTMENT("departments"),
  COST_CENTER("costcenters"),
  ORGANIZATION("organization");

  private final String name;

  QuotaAssignmentType(String name) {
    this.name = name;
  }

  @JsonValue
  public String getName() {
    return name;
  }

  /**
   * Only cost-center and department policy assignments map to a constant; any other value,
   * including null, yields null, so INDIVIDUAL and ORGANIZATION never come from here.
   */
  public static QuotaAssignmentType getQuotaAssignmentTypeFromPolicy(QuotaDefinitionAssignmentType quotaDefinitionAssignmentType){
    if(quotaDefinitionAssignmentType == QuotaDefinitionAssignmentType.COST_CENTER) {
        return COST_CENTER;
    } else if(quotaDefinitionAssignmentType == QuotaDefinitionAssignmentType.DEPARTMENT) {
        return DEPARTMENT;
    }

    return null;
  }

    public static List<QuotaAssignmentType> getAll() {
        return Arrays.asList(QuotaAssignmentType.values());
    }

    /**
     * Matching is exact and case-sensitive on the JSON string, not the constant name:
     * "costcenters" gives COST_CENTER, while "COST_CENTER" or null throws
     * IllegalArgumentException.
     */
    public static QuotaAssignmentType fromString(String assignmentType) {
        for (QuotaAssignmentType quotaAssignmentType : QuotaAssignmentType.getAll()) {
            if (quotaAssignmentType.name.equals(assignmentType)) {
                return quotaAssignmentType;
            }
        }
        throw new IllegalArgumentException("No quota assignment type found for " + assignmentType);
    }
}
