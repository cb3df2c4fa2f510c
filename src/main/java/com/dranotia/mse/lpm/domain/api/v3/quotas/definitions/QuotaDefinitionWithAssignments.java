/*
 * Pairs a quota definition with its assignment counts; with ALWAYS inclusion, Jackson writes
 * either field as null when it is unset.
 */
package com.dranotia.mse.lpm.domain.api.v3.quotas.definitions;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.ALWAYS)
public class QuotaDefinitionWithAssignments
{
    QuotaDefinition definition;
    Assignments assignments;
}
