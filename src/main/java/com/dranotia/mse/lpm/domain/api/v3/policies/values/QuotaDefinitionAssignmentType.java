package com.dranotia.mse.lpm.domain.api.v3.policies.values;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * How the organization policy assigns quota definitions to users: by department or by cost center.
 * Uses the same wire names as the matching QuotaAssignmentType constants.
 */
public enum QuotaDefinitionAssignmentType {
    DEPARTMENT("departments"),
    COST_CENTER("costcenters");

    private final String name;

    QuotaDefinitionAssignmentType(String name) {
        this.name = name;
    }

    @JsonValue
    public String getName() {
        return name;
    }
}
