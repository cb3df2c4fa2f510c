package com.dranotia.mse.lpm.domain.api.v3.policies.values;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * How the organization policy assigns direct print definitions to users: by department or by cost
 * center. Uses the same wire names as the matching DirectPrintAssignmentType constants.
 */
public enum DirectPrintDefinitionAssignmentType {
    DEPARTMENT("departments"),
    COST_CENTER("costcenters");

    private final String name;

    DirectPrintDefinitionAssignmentType(String name) {
        this.name = name;
    }

    @JsonValue
    public String getName() {
        return name;
    }
}
