package com.dranotia.mse.lpm.domain.api.v3.directprint;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.dranotia.mse.fleetmgmt.asset.AssetLabel;
import com.dranotia.mse.lpm.domain.api.v3.directprint.serialization.AssetLabelDeserializer;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A direct print definition together with the full asset labels it uses.
 */
@Getter
@Setter
public class DirectPrintDefinitionWithAssetLabelDetails extends DirectPrintDefinition {

    /**
     * Read from the web form of the labels, whose extra members are dropped.
     */
    @JsonDeserialize(using = AssetLabelDeserializer.class)
    List<AssetLabel> assetLabels;
}
