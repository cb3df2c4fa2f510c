/*
 * Collection that carries the definition with asset label details. Unlike DirectPrintCollection,
 * it serializes that definition without any JSON view restriction, while the kind is still
 * excluded from JSON.
 */
package com.dranotia.mse.lpm.domain.api.v3.directprint.collections;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.dranotia.mse.lpm.domain.api.v3.directprint.DirectPrintCollectionType;
import com.dranotia.mse.lpm.domain.api.v3.directprint.DirectPrintDefinitionWithAssetLabelDetails;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DirectPrintCollectionWithAssetLabelDetails {
    UUID id;
    String name;

    DirectPrintDefinitionWithAssetLabelDetails directPrintDefinition;

    @JsonIgnore
    DirectPrintCollectionType type;
}
