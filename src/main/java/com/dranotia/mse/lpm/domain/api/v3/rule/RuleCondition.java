/*
 * Logical joiners used between the child rules of a group.
 */
package com.dranotia.mse.lpm.domain.api.v3.rule;

import lombok.Getter;

/**
 * RuleCondition
 * Holds logical operator within the simple rule entries.
 */
@Getter
public enum RuleCondition {
    AND("AND"),
    OR("OR");

    private final String value;

    RuleCondition(String value) {
        this.value = value;
    }

    /**
     * Matching ignores case, so "or" yields OR; any other text, including null, throws
     * IllegalArgumentException.
     */
    public static RuleCondition fromValue(String value) {
        for (RuleCondition condition : RuleCondition.values()) {
            if (condition.value.equalsIgnoreCase(value)) {
                return condition;
            }
        }
        throw new IllegalArgumentException("Unknown rule condition: " + value);
    }
}
