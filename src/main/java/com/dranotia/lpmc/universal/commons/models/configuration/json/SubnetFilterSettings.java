/*
 * Holds include and exclude subnet lists, filled from a JSON node or from an XML subnet filter.
 * Unlike the section-based builders alongside it, the JSON builder is given the filter node itself
 * rather than its parent.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.SubnetFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SubnetFilterSettings {

    private static final String KEY_INCLUDE = "include";
    private static final String KEY_EXCLUDE = "exclude";

    private List<String> include = new ArrayList<>();
    private List<String> exclude = new ArrayList<>();

    public static SubnetFilterSettings build(JsonNode node){
        var setting = new SubnetFilterSettings();
        if(node == null || node.isNull())
            return setting;

        // A missing or null key becomes an immutable empty list, which replaces the mutable
        // default list.
        setting.setInclude(jsonArrayToList(node.get(KEY_INCLUDE)));
        setting.setExclude(jsonArrayToList(node.get(KEY_EXCLUDE)));

        return setting;
    }

    private static List<String> jsonArrayToList(JsonNode nodeArray) {
        if(nodeArray == null || nodeArray.isNull()) {
            return Collections.emptyList();
        }
        List<String> list = new ArrayList<>();
        // A value that is not an array gives an empty list; array elements are converted with
        // asText, so a number 24 becomes "24".
        if(nodeArray.isArray()){
            for (final JsonNode node : nodeArray) {
                list.add(node.asText());
            }
        }
        return list;
    }

    /**
     * Returns null for a null filter rather than an empty object; an absent include or exclude
     * block leaves that list at its empty default.
     */
    public static SubnetFilterSettings build(SubnetFilter configuration) {
        SubnetFilterSettings setting = null;
        if(configuration != null) {
            setting = new SubnetFilterSettings();
            if(configuration.getInclude() != null) {
                setting.setInclude(configuration.getInclude().getSubnets());
            }
            if(configuration.getExclude() != null) {
                setting.setExclude(configuration.getExclude().getSubnets());
            }
        }
        return setting;
    }
}
