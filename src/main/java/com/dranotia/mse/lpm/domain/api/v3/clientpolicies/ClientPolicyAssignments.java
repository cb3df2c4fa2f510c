/*
 * Counts of assignments for a policy; unset ints stay 0, and the bare @JsonInclude writes every
 * field to JSON.
 */
package com.dranotia.mse.lpm.domain.api.v3.clientpolicies;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

@JsonInclude
@Getter @Setter
public class ClientPolicyAssignments {

	int costCenterAssignments;

	int departmentAssignments;

	int groupAssignments;

	int individualAssignments;

	int totalIndividualsAssigned;

	int organizationAssignments;

}
