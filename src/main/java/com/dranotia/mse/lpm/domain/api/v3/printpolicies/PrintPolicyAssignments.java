/*
 * Assignment counts per target kind; every field is always serialized, defaulting to 0.
 */
package com.dranotia.mse.lpm.domain.api.v3.printpolicies;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.ALWAYS)
public class PrintPolicyAssignments {

  /**
   * Package-private fields reach JSON through Lombok getters.
   */
  int costCenterAssignments;
  int departmentAssignments;
  int individualAssignments;
  int totalIndividualsAssigned;
  int organizationAssignments;
}
