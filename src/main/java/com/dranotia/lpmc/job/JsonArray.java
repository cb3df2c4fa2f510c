/*
 * List of JSON objects whose toString joins each element's own text with commas inside brackets;
 * an empty list prints [].
 */
package com.dranotia.lpmc.job;

import com.dranotia.lpmc.universal.commons.models.job.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class JsonArray extends ArrayList<JsonObject> {
    @Override
    public String toString() {
        List<String> jsonArray = new ArrayList<>();
        for (final JsonObject jsonObj : this) {
            jsonArray.add(jsonObj.toString());
        }
        return "[" + String.join(",", jsonArray) + "]";
    }
}
