/*
 * Pairs a direct print definition, with its asset label details, with its assignment counts; both
 * fields are written to JSON even when null.
 */
package com.dranotia.mse.lpm.domain.api.v3.directprint;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.ALWAYS)
public class DirectPrintDefinitionWithAssignments {

    DirectPrintDefinitionWithAssetLabelDetails definition;

    DirectPrintAssignments assignments;
}
