/*
 * Enumerates the kinds of direct print assignment and the lowercase names they carry in JSON.
 * Jackson writes each constant as its name string, and fromString maps that string back, throwing
 * when nothing matches. getDirectPrintAssignmentTypeFromPolicy translates the policy-side
 * assignment type, but only for cost center and department.
 */
package com.dranotia.mse.lpm.domain.api.v3.directprint;

import com.fasterxml.jackson.annotation.JsonValue;
import com.dranotia.mse.lpm.domain.api.v3.policies.values.DirectPrintDefinitionAssignmentType;

import java.util.Arrays;
import java.util.List;

public enum DirectPrintAssignmentType {
    INDIVIDUAL("individual"),
    DEPARTMENT("departments"),
    COST_CENTER("costcenters"),
    ORGANIZATION("organization");

    /**
     * Wire form used by getName and fromString. It differs from Enum.name(), which would give
     * COST_CENTER instead of costcenters.
     */
    private final String name;

    DirectPrintAssignmentType(String name) {
        this.name = name;
    }

    @JsonValue
    public String getName() {
        return name;
    }

    /**
     *
     * @param directPrintDefinitionAssignmentType the {@link DirectPrintDefinitionAssignmentType} of the directPrint def
     * @return {@link DirectPrintAssignmentType} from the directPrint policy assignment type
     */
    public static DirectPrintAssignmentType getDirectPrintAssignmentTypeFromPolicy(DirectPrintDefinitionAssignmentType directPrintDefinitionAssignmentType){
        // Stays null unless the input is COST_CENTER or DEPARTMENT, so any other policy value, or
        // a null argument, returns null.
        DirectPrintAssignmentType directPrintAssignmentType = null;
        if(directPrintDefinitionAssignmentType == DirectPrintDefinitionAssignmentType.COST_CENTER){
            directPrintAssignmentType = DirectPrintAssignmentType.COST_CENTER;
        } else if(directPrintDefinitionAssignmentType == DirectPrintDefinitionAssignmentType.DEPARTMENT){
            directPrintAssignmentType = DirectPrintAssignmentType.DEPARTMENT;
        }
        return directPrintAssignmentType;
    }

    public static List<DirectPrintAssignmentType> getAll() {
        return Arrays.asList(DirectPrintAssignmentType.values());
    }

    public static DirectPrintAssignmentType fromString(String assignmentType) {
        for (DirectPrintAssignmentType directPrintAssignmentType : getAll()) {
            // Exact, case-sensitive match: "costcenters" finds COST_CENTER, while "COST_CENTER",
            // "CostCenters" or null fall through to the exception.
            if (directPrintAssignmentType.name.equals(assignmentType)) {
                return directPrintAssignmentType;
            }
        }

        throw new IllegalArgumentException("No print policy assignment type found for " + assignmentType);
    }
}
