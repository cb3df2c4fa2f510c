/*
 * Counts of direct print assignments per kind, serialized with every field present. The int fields
 * default to 0, so unset counts appear as 0.
 */
package com.dranotia.mse.lpm.domain.api.v3.directprint;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.ALWAYS)
public class DirectPrintAssignments {

    int costCenterAssignments;

    int departmentAssignments;

    int individualAssignments;

    int totalIndividualsAssigned;

    int organizationAssignments;
}
