/*
 * Reads a print option value from JSON into a single string, whether the input is a scalar or an
 * array of objects with name fields. Any other node type, such as an object, raises IOException.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.options.serialization;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeType;

import java.io.IOException;
import java.util.List;

public class PrintOptionValueDeserializer extends StdDeserializer<String> {
    public PrintOptionValueDeserializer() {
        this(null);
    }
    public PrintOptionValueDeserializer(Class<?> vc) {
        super(vc);
    }
    @Override
    public String deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        JsonNodeType nodeType = node.getNodeType();
        // Scalars become their text, so 2 becomes "2" and true becomes "true".
        if (nodeType == JsonNodeType.STRING || nodeType == JsonNodeType.NUMBER || nodeType == JsonNodeType.BOOLEAN) {
            return node.asText();
        }
        if (nodeType == JsonNodeType.ARRAY) {
            ArrayNode jsonArray = (ArrayNode) node;
            // Collects every "name" field in the array's elements, nested ones included. With no
            // match the result stays null, which is why it is checked below.
            List<String> optionValues = jsonArray.findValuesAsText("name", null);
            if (optionValues != null) {
                // One name, as in [{"name":"A4"}], returns "A4". Two or more, such as A4 and
                // Letter, collapse to "variable". An empty or nameless array returns null.
                if (optionValues.size() == 1) {
                    return optionValues.get(0);
                }
                if (optionValues.size() > 1) {
                    return "variable";
                }
            }
            return null;
        }
        throw new IOException("Error parsing print option value");
    }
}
