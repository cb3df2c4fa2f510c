/*
 * Jackson deserializer for a list of asset labels that reads the JSON array as an ArrayList of
 * HypermediaAssetLabel, so each element is built as that concrete class rather than the declared
 * AssetLabel type.
 */
package com.dranotia.mse.lpm.domain.api.v3.directprint.serialization;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.dranotia.mse.fleetmgmt.asset.AssetLabel;
import com.dranotia.mse.fleetmgmt.asset.web.HypermediaAssetLabel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AssetLabelDeserializer extends JsonDeserializer<List<AssetLabel>> {
    /**
     * Held once in a static field; the anonymous subclass captures the full generic element type,
     * which a plain Class literal would lose.
     */
    static final TypeReference<ArrayList<HypermediaAssetLabel>> LIST_TYPE = new TypeReference<ArrayList<HypermediaAssetLabel>>() {};

    @Override
    public List<AssetLabel> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // Consumes the whole array at the parser's current position and returns the typed result
        // as the declared List<AssetLabel>.
        return p.readValueAs(LIST_TYPE);
    }
}
