package com.dranotia.mse.lpm.domain.api.v3.rule;

/**
 * Builds an infix expression from a given {@link AssignmentRule} AST (Abstract Syntax Tree).
 */
public final class InfixExpressionBuilder
{
    private InfixExpressionBuilder() {}

    /**
     * Builds an infix expression from the given rule.
     * Handles both rules and groups of rules.
     *
     * @param rule the rule to convert into an infix expression.
     * @return the infix expression as a string.
     */
    public static String buildInfixExpression(AssignmentRule rule)
    {
        // A null or unmatched type falls through both checks and yields an empty string.
        if (RuleType.GROUP.equals(rule.getType()))
        {
            // Children are joined with the group condition, e.g. (DEPARTMENT EQUALS 'A' OR TAG
            // EQUALS 'B'). An empty group gives ().
            return "(" +
                   rule.getRules().stream()
                       .map(InfixExpressionBuilder::buildInfixExpression)
                       .reduce((left, right) -> left + " " + rule.getCondition() + " " + right)
                       .orElse("") +
                   ")";
        }
        else if (RuleType.RULE.equals(rule.getType()))
        {
            // Non-empty values take precedence over value and give e.g. COST_CENTER IN ('a', 'b').
            if (rule.getValues() != null && !rule.getValues().isEmpty())
            {
                String values = rule.getValues().stream()
                                    .map(v -> "'" + v + "'")
                                    .reduce((l, r) -> l + ", " + r)
                                    .orElse("");
                return rule.getField() + " " + rule.getOperator().getSymbol() + " (" + values + ")";
            }
            else
            {
                // A null value is printed as 'null'.
                return rule.getField() + " " + rule.getOperator().getSymbol() + " '" + rule.getValue() + "'";
            }
        }
        return "";
    }
}
