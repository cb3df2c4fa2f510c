/*
 * Node of a rule tree: a GROUP joins its child rules with one AND/OR condition, while a RULE
 * compares a field with one value or a list.
 */
package com.dranotia.mse.lpm.domain.api.v3.rule;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * AssignmentRule
 * Assignment rule is a wrapper class for the user-input parsing.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AssignmentRule
{
    private RuleType type;
    private RuleCondition condition;
    private RuleField field;
    private RuleOperator operator;
    private String value;
    /**
     * The infix builder prefers this list over value whenever it is non-empty.
     */
    private List<String> values;
    /**
     * Children of a GROUP; left null on RULE nodes, which NON_NULL inclusion then omits from
     * output.
     */
    private List<AssignmentRule> rules;

}
