/*
 * Names the translation job settings, the languages and the email delivery fields, each serialized
 * as its camel-case string through getName.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.options;

import com.fasterxml.jackson.annotation.JsonValue;

public enum TranslationOptionType {
    SRC_LANGUAGE("srcLanguage"),
    DEST_LANGUAGE("destLanguage"),
    EMAIL_ADDRESS("emailAddress"),
    EMAIL_SUBJECT("emailSubject"),
    EMAIL_MESSAGE("emailMessage"),
    EMAIL_FILENAME("emailFilename");

    private final String name;

    TranslationOptionType(String name) {
        this.name = name;
    }

    @JsonValue
    public String getName() {
        return name;
    }

    /**
     * Looks up the wire name ignoring case, so "srclanguage" yields SRC_LANGUAGE. Unmatched or
     * null names return null instead of throwing, unlike StorageClientAssignmentType.getTypeName.
     */
    public static TranslationOptionType fromName(String name) {
        for (TranslationOptionType translationOptionType : TranslationOptionType.values()) {
            if (translationOptionType.getName().equalsIgnoreCase(name)) {
                return translationOptionType;
            }
        }
        return null;
    }
}
