package com.dranotia.mse.lpm.domain.api.v3.documents.clients;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Enumeration of the possible Release client types.
 */
public enum ReleaseClientType {
    ELATEC("elatec"),
    ESF("esf"),
    NPR("npr"),
    STA("sta"),
    LPMC("lpmc"),
    MES("mes");

    private final String name;

    private ReleaseClientType(String name) {
        this.name = name;
    }

    /**
     * JSON carries the lowercase name; "sta" and "lpmc" also occur in PrintReleaseClientType, a
     * separate enum.
     */
    @JsonValue
    public String getName() {
        return name;
    }

    /**
     * Looks up the type by its name, ignoring case.
     *
     * @param name name of the Release client
     * @return The ReleaseClientType based on the name, or null if none matches
     */
    public static ReleaseClientType fromName(String name) {
        // Null or unknown names fall through to null rather than throwing, so callers must check
        // the result.
        for (ReleaseClientType printReleaseClientType : ReleaseClientType.values()) {
            if (printReleaseClientType.getName().equalsIgnoreCase(name)) {
                return printReleaseClientType;
            }
        }
        return null;
    }

}
