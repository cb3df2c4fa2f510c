/*
 * Pairs a policy definition with its assignment counts; both fields are always serialized, even
 * when null.
 */
package com.dranotia.mse.lpm.domain.api.v3.printpolicies;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.ALWAYS)
public class PrintPolicyWithAssignments {

  PrintPolicy definition;
  PrintPolicyAssignments assignments;
}
