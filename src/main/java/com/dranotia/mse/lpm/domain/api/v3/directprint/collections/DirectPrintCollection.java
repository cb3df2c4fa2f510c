/*
 * A named direct print collection as exposed over the API. Its definition is included only under
 * one JSON view, and its kind is kept out of JSON entirely.
 */
package com.dranotia.mse.lpm.domain.api.v3.directprint.collections;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonView;
import com.dranotia.mse.lpm.domain.api.v3.directprint.DirectPrintCollectionType;
import com.dranotia.mse.lpm.domain.api.v3.directprint.DirectPrintDefinition;
import com.dranotia.mse.lpm.domain.api.v3.jview.DataView;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DirectPrintCollection {
    UUID id;
    String name;

    /**
     * Serialized only when the writer uses WithDirectPrintDefinitionView or a view extending it.
     */
    @JsonView(DataView.WithDirectPrintDefinitionView.class)
    DirectPrintDefinition directPrintDefinition;

    /**
     * Never read from or written to JSON, so it must be set in code by whoever builds the object.
     */
    @JsonIgnore
    DirectPrintCollectionType type;
}
