/*
 * Fields a rule can test, each paired with its lowercase text form.
 */
package com.dranotia.mse.lpm.domain.api.v3.rule;

import lombok.Getter;

@Getter
public enum RuleField {
    SUBNET("subnet"),
    DEPARTMENT("department"),
    COST_CENTER("cost_center"),
    PERSONAL("personal"),
    USER_GROUP("user_group"),
    TAG("tag"),
    IP("ip");

    private final String value;

    RuleField(String value) {
        this.value = value;
    }

    /**
     * Case-insensitive lookup: "Department" and "DEPARTMENT" both give DEPARTMENT; unmatched text
     * or null throws IllegalArgumentException, so the parser rejects an unknown field.
     */
    public static RuleField fromString(String field) {
        for (RuleField ruleField : RuleField.values()) {
            if (ruleField.getValue().equalsIgnoreCase(field)) {
                return ruleField;
            }
        }
        throw new IllegalArgumentException("Unknown value: " + field);
    }
}
