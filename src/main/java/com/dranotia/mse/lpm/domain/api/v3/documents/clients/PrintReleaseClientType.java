package com.dranotia.mse.lpm.domain.api.v3.documents.clients;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Enumeration of the possible Print Release Client types.
 */
public enum PrintReleaseClientType {
    CHROME("chrome"),
    EMAIL("email"),
    LPMC("lpmc"),
    MOBILE("mobile"),
    WEB("web"),
    MUP("mup"),
    STA("sta");

    private final String name;

    private PrintReleaseClientType(String name) {
        this.name = name;
    }

    /**
     * JSON carries the lowercase name, so MUP is written as "mup".
     */
    @JsonValue
    public String getName() {
        return name;
    }

    /**
     * Looks up the type by its name, ignoring case.
     *
     * @param name name of the Print Release client type
     * @return the matching PrintReleaseClientType, or null if none matches
     */
    public static PrintReleaseClientType fromName(String name) {
        // A null name matches nothing, since equalsIgnoreCase is false for null, so it also yields
        // null; callers must handle that.
        for (PrintReleaseClientType printReleaseClientType : PrintReleaseClientType.values()) {
            if (printReleaseClientType.getName().equalsIgnoreCase(name)) {
                return printReleaseClientType;
            }
        }
        return null;
    }

}
