/*
 * Separates leaf rules from groups; fromString maps "rule" or "group", in any case, to its
 * constant and throws IllegalArgumentException otherwise.
 */
package com.dranotia.mse.lpm.domain.api.v3.rule;

import lombok.Getter;

@Getter
public enum RuleType {
    RULE("rule"),
    GROUP("group");

    private final String type;

    RuleType(String type) {
        this.type = type;
    }

    public static RuleType fromString(String type) {
        for (RuleType ruleType : RuleType.values()) {
            if (ruleType.getType().equalsIgnoreCase(type)) {
                return ruleType;
            }
        }
        throw new IllegalArgumentException("Unknown rule type: " + type);
    }
}
