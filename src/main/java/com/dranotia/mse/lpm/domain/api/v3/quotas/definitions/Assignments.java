/*
 * Five integer assignment counts with Lombok accessors; Jackson writes every property, so zero
 * counts still appear in output.
 */
package com.dranotia.mse.lpm.domain.api.v3.quotas.definitions;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.ALWAYS)
public class Assignments
{
    int costCenterAssignments;
    int departmentAssignments;
    int individualAssignments;
    int totalIndividualsAssigned;
    int organizationAssignments;
}
