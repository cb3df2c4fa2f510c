/*
 * Bundles a policy definition with its assignment counts; Include.ALWAYS writes both fields to
 * JSON even when null.
 */
package com.dranotia.mse.lpm.domain.api.v3.clientpolicies;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

@JsonInclude(value = JsonInclude.Include.ALWAYS)
@Getter @Setter
public class ClientPolicyWithAssignments {

	ClientPolicyDefinition definition;

	ClientPolicyAssignments assignments;

}
