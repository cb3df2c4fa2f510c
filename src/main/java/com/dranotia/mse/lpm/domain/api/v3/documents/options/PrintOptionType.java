/*
 * Maps each print option to the string Jackson writes for it. Some of these strings differ from
 * the constant name; for example, PAPER_SIZE is "mediaSize" and COLLATE is "collation".
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.options;

import com.fasterxml.jackson.annotation.JsonValue;

public enum PrintOptionType {
    COLLATE("collation"),
    COLOR("color"),
    COPIES("copies"),
    DARKNESS("darkness"),
    DUPLEX("duplex"),
    FOLD("fold"),
    HOLE_PUNCH("holePunch"),
    MEDIA_TYPE("mediaType"),
    N_UP("nUp"),
    N_UP_ORIENTATION("nUpOrientation"),
    OUTPUT_BIN("outputBin"),
    PAPER_SIZE("mediaSize"),
    PAPER_SOURCE("paperSource"),
    RESOLUTION("resolution"),
    STAPLE("staple");

    private final String name;

    PrintOptionType(String name) {
        this.name = name;
    }

    @JsonValue
    public String getName() {
        return name;
    }

    /**
     * Looks up by wire name ignoring case, so "MEDIASIZE" gives PAPER_SIZE but "paperSize" gives
     * null. Callers must handle null for unknown or null input.
     */
    public static PrintOptionType fromName(String name) {
        for (PrintOptionType printOptionType : PrintOptionType.values()) {
            if (printOptionType.getName().equalsIgnoreCase(name)) {
                return printOptionType;
            }
        }
        return null;
    }
}
