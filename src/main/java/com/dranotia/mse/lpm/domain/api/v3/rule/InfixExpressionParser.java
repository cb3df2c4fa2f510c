package com.dranotia.mse.lpm.domain.api.v3.rule;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An expression parser that converts infix notation expressions into a nested {@link AssignmentRule} structure.
 * It handles groups of rules, nested sub-rules, logical conditions (AND/OR), and multiple values for IN/NOT_IN operators.
 */
public class InfixExpressionParser
{

    /**
     * Tokens are consumed strictly left to right, and index always points at the next unread
     * token.
     */
    private final List<String> tokens;
    private int index;

    /**
     * Constructs a parser with a list of tokens obtained from an expression string.
     * @param tokens List of tokens representing the expression.
     */
    public InfixExpressionParser(List<String> tokens)
    {
        this.tokens = tokens;
        this.index = 0;
    }

    /**
     * Main entry point for the parsing process.
     * @return The parsed AssignmentRule AST (Abstract Syntax Tree) based on the tokens.
     */
    public AssignmentRule parse()
    {
        return parseExpression();
    }

    /**
     * Parses an expression and returns an {@link AssignmentRule}.
     * Handles groups of rules enclosed in parentheses and single rules.
     */
    private AssignmentRule parseExpression()
    {

        // Precondition: tokens are non-empty and parentheses balance. Running out of tokens before
        // a ')' makes get throw IndexOutOfBoundsException.
        if (tokens.get(index).equals("("))
        {
            index++; // Move past '('
            var group = new AssignmentRule();
            group.setType(RuleType.GROUP);
            var groupRules = new ArrayList<AssignmentRule>();
            group.setRules(groupRules);
            // Nested groups advance index past their own ')', so this loop stops only at the ')'
            // that matches this group.
            while (!tokens.get(index).equals(")"))
            {
                var subRule = parseExpression();
                groupRules.add(subRule);
                // The group keeps only the last AND/OR it reads, so one condition applies to all
                // members. Without a connector, the next sub-expression is read directly.
                if (RuleCondition.AND.getValue().equalsIgnoreCase(tokens.get(index)) || RuleCondition.OR.getValue().equalsIgnoreCase(tokens.get(index)))
                {
                    group.setCondition(RuleCondition.fromValue(tokens.get(index)));
                    index++; // Move past 'AND' / 'OR'
                }
            }
            index++; // Move past ')'
            return group;
        }
        return parseRule();
    }

    /**
     * Parses a single rule into an {@link AssignmentRule}.
     *
     * @return The parsed AssignmentRule.
     */
    @NotNull
    private AssignmentRule parseRule()
    {
        // Parse field, operator, and value
        String field = tokens.get(index++);
        // Any token is accepted as the operator here. fromString later rejects unknown ones with
        // IllegalArgumentException.
        String operator = tokens.get(index++);

        // IN and NOT_IN read a parenthesised list instead of one token. value stays null and
        // values holds the list.
        if (RuleOperator.IN.getSymbol().equalsIgnoreCase(operator) || RuleOperator.NOT_IN.getSymbol().equalsIgnoreCase(operator))
        {
            // Handle multiple values for IN/NOT_IN
            List<String> values = new ArrayList<>();
            handleMultipleValues(values);
            return new AssignmentRule(RuleType.RULE, null, RuleField.fromString(field), RuleOperator.fromString(operator), null, values, null);
        }

        // Quotes are stripped only when both ends carry one, so 'Sales' becomes Sales.
        String value = tokens.get(index++);
        // Remove quotes from the value if present
        if (value.startsWith("'") && value.endsWith("'"))
        {
            value = value.substring(1, value.length() - 1);
        }
        return new AssignmentRule(RuleType.RULE, null, RuleField.fromString(field), RuleOperator.fromString(operator), value, null, null);
    }

    /**
     * Processes multiple values enclosed in parentheses, such as for 'IN' or 'NOT_IN' operators.
     *
     * @param values List to which the parsed values are added.
     */
    private void handleMultipleValues(List<String> values)
    {
        // If no '(' follows, nothing is consumed and values stays empty.
        if (tokens.get(index).equals("("))
        {
            index++; // Move past '('
            while (!tokens.get(index).equals(")"))
            {
                String val = tokens.get(index++);
                // Commas only separate entries, so repeated or trailing commas add nothing.
                if (val.equals(","))
                {
                    continue;
                }
                // Remove quotes from the value if present
                if (val.startsWith("'") && val.endsWith("'"))
                {
                    val = val.substring(1, val.length() - 1);
                }
                values.add(val);
            }
            index++; // Move past ')'
        }
    }

}
