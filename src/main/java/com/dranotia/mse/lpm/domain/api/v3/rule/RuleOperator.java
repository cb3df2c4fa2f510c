/*
 * Comparison operators for rules; the symbol is the operator's JSON form in both directions via
 * @JsonValue and @JsonCreator.
 */
package com.dranotia.mse.lpm.domain.api.v3.rule;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * RuleOperator
 * Represents an operator used within a rule entry.
 */
public enum RuleOperator {
    EQUALS("EQUALS"),
    NOT_EQUALS("NOT_EQUALS"),
    IN("IN"),
    NOT_IN("NOT_IN");

    private final String symbol;

    RuleOperator(String symbol) {
        this.symbol = symbol;
    }

    @JsonValue
    public String getSymbol() {
        return symbol;
    }

    /**
     * Jackson calls this when reading, so "in" or "In" become IN; any other text, such as "=",
     * throws IllegalArgumentException. The parser compares against the IN and NOT_IN symbols to
     * decide whether a parenthesized value list follows.
     */
    @JsonCreator
    public static RuleOperator fromString(String operator) {
        for (RuleOperator ruleOperator : RuleOperator.values()) {
            if (ruleOperator.getSymbol().equalsIgnoreCase(operator)) {
                return ruleOperator;
            }
        }
        throw new IllegalArgumentException("Unknown operator: " + operator);
    }
}
