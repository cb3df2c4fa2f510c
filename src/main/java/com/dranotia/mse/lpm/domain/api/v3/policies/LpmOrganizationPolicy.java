package com.dranotia.mse.lpm.domain.api.v3.policies;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dranotia.mse.lpm.domain.api.v3.policies.values.DirectPrintDefinitionAssignmentType;
import com.dranotia.mse.lpm.domain.api.v3.policies.values.PrintPolicyDefinitionAssignmentType;
import com.dranotia.mse.lpm.domain.api.v3.policies.values.QuotaDefinitionAssignmentType;

import lombok.Getter;
import lombok.Setter;

/**
 * The organization's choice of how quota, print policy and direct print definitions are
 * assigned. Unset choices are left out of the JSON.
 */
@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LpmOrganizationPolicy {

    QuotaDefinitionAssignmentType quotaDefinitionAssignmentType;

    PrintPolicyDefinitionAssignmentType printPolicyDefinitionAssignmentType;

    DirectPrintDefinitionAssignmentType directPrintDefinitionAssignmentType;
}
