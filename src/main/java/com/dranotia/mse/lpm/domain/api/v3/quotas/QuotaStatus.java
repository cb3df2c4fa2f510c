/*
 * Carries one identity's quota state: its condition, remaining total and color amounts, the
 * definition and assignment type behind it, and unlimited flags; Lombok generates accessors and
 * field-by-field equality.
 */
package com.dranotia.mse.lpm.domain.api.v3.quotas;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dranotia.mse.lpm.domain.api.v3.quotas.definitions.QuotaDefinition;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class QuotaStatus {
    UUID identityId;
    String identityEmail;
    QuotaConditionType condition;
    double totalQuotaRemaining;
    double colorQuotaRemaining;
    String collectionAssignmentName;
    QuotaDefinition quotaDefinition;
    QuotaAssignmentType quotaAssignmentType;
    /**
     * The explicit JSON key keeps the is prefix for both unlimited flags.
     */
    @JsonProperty("isTotalQuotaUnlimited")
    boolean isTotalQuotaUnlimited;
    @JsonProperty("isColorQuotaUnlimited")
    boolean isColorQuotaUnlimited;
}
