/*
 * Checks an assignment rule tree for Jakarta Bean Validation: group nodes are walked recursively,
 * and each leaf rule is tested in turn for operator and value agreement, numeric tags and
 * IPv4-style subnet values. Each failure disables the default message and adds its own violation
 * to the shared context, so callers see only these specific messages. A leaf stops at its first
 * failing check, and the group walk stops at its first invalid child.
 */
package com.dranotia.mse.lpm.domain.api.v3.rule.validation.validator;

import com.dranotia.mse.lpm.domain.api.v3.rule.AssignmentRule;
import com.dranotia.mse.lpm.domain.api.v3.rule.RuleField;
import com.dranotia.mse.lpm.domain.api.v3.rule.RuleType;
import com.dranotia.mse.lpm.domain.api.v3.rule.validation.annotation.ValidAssignmentRule;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;

public class AssignmentRuleValidator implements ConstraintValidator<ValidAssignmentRule, AssignmentRule> {

    private static final String SUBNET_REGEX =
        "^((25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d|\\*)\\.){3}(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d|\\*)$";
    /**
     * Compiled once, so each subnet check reuses the same pattern.
     */
    private static final Pattern SUBNET_PATTERN = Pattern.compile(SUBNET_REGEX);

    @Override
    public boolean isValid(AssignmentRule assignmentRule, ConstraintValidatorContext constraintValidatorContext) {
        if (assignmentRule == null) {
            // responsibility of @NotNull validation
            return true;
        } else if (assignmentRule.getType() == RuleType.GROUP) {
            // Children are checked depth-first with the same context, and the first invalid child
            // ends the walk, so later children add no violations.
            for (AssignmentRule rule : assignmentRule.getRules()) {
                if (!isValid(rule, constraintValidatorContext)) {
                    return false;
                }
            }
            // all rules are valid
            return true;
        } else if (assignmentRule.getType() == RuleType.RULE) {
            return validateRule(assignmentRule, constraintValidatorContext);
        }
        // Any other type, including a null type, passes without checks.
        return true;
    }

    private boolean validateRule(AssignmentRule assignmentRule,
        ConstraintValidatorContext constraintValidatorContext) {
        // The && chain short-circuits: if the operator and values disagree, the tag and subnet
        // checks are skipped, so a rule reports one kind of problem at a time.
        boolean isValid = validateRuleOperatorAndValueCombination(assignmentRule, constraintValidatorContext);
        isValid = isValid && validateTags(assignmentRule, constraintValidatorContext);
        isValid = isValid && validateSubnet(assignmentRule, constraintValidatorContext);
        return isValid;
    }

    private boolean validateTags(AssignmentRule assignmentRule, ConstraintValidatorContext constraintValidatorContext) {
        boolean isValid = true;
        if (assignmentRule.getField() == RuleField.TAG) {
            // The values list takes precedence; when it is null or empty the single value is
            // checked instead, so a missing value yields one violation that reports null.
            List<String> tags = CollectionUtils.isEmpty(assignmentRule.getValues()) ?
                Collections.singletonList(assignmentRule.getValue()) : assignmentRule.getValues();
            for (String tag : tags) {
                // Each bad tag gets its own violation because the loop does not break; for example
                // tags 12, ab, -3 report only ab, since Long.parseLong accepts a sign.
                if (tag == null || tag.isBlank() || !validNumber(tag)) {
                    constraintValidatorContext.disableDefaultConstraintViolation();
                    constraintValidatorContext
                        .buildConstraintViolationWithTemplate("Invalid tag value: " + escapeMessageParameter(tag)
                            + ". Tags must be numeric.")
                        .addConstraintViolation();
                    isValid = false;
                }
            }
        }
        return isValid;
    }

    private boolean validateSubnet(AssignmentRule assignmentRule, ConstraintValidatorContext constraintValidatorContext) {
        boolean isValid = true;
        // IP fields are checked against the same pattern as subnets.
        if (assignmentRule.getField() == RuleField.SUBNET || assignmentRule.getField() == RuleField.IP) {
            List<String> subnets = CollectionUtils.isNotEmpty(assignmentRule.getValues()) ?
                assignmentRule.getValues() : Collections.singletonList(assignmentRule.getValue());
            for (String subnet : subnets) {
                // Unlike the tag loop, this one stops at the first bad entry, so at most one
                // subnet violation is added.
                if (subnet == null || subnet.isBlank() || !SUBNET_PATTERN.matcher(subnet).matches()) {
                    constraintValidatorContext.disableDefaultConstraintViolation();
                    constraintValidatorContext
                        .buildConstraintViolationWithTemplate("Invalid subnet value: " + escapeMessageParameter(subnet))
                        .addConstraintViolation();
                    isValid = false;
                    break;
                }
            }
        }
        return isValid;
    }

    private boolean validateRuleOperatorAndValueCombination(AssignmentRule assignmentRule,
        ConstraintValidatorContext constraintValidatorContext) {
        boolean isValid = true;
        String errorMessage = "";
        if (assignmentRule.getOperator() == null) {
            // A rule without an operator cannot be checked, so it is reported as a violation.
            constraintValidatorContext.disableDefaultConstraintViolation();
            constraintValidatorContext
                .buildConstraintViolationWithTemplate("Invalid rule %s: an operator is required."
                    .formatted(assignmentRule.getField()))
                .addConstraintViolation();
            return false;
        }
        switch (assignmentRule.getOperator()) {
            case EQUALS:
            case NOT_EQUALS:
                // Here the values list must be absent (null, not merely empty) and the single
                // value present.
                isValid = assignmentRule.getValues() == null && assignmentRule.getValue() != null;
                errorMessage = "The rule must have a single value for this operator. " +
                    "If you want to use multiple values, use IN or NOT_IN operators instead.";
                break;
            case IN:
            case NOT_IN:
                // An empty values list passes this check, since only null is rejected.
                isValid = assignmentRule.getValues() != null && assignmentRule.getValue() == null;
                errorMessage = "The rule must have multiple values for this operator. " +
                    "If you want to use a single value, use EQUALS or NOT_EQUALS operators instead.";
                break;
            // Operators other than these four pass with no value constraint.
            default:
                break;
        }
        if (!isValid) {
            String constraintViolationMessageTemplate = "Invalid value for rule %s with operator: %s. %s"
                .formatted(assignmentRule.getField(), assignmentRule.getOperator(), errorMessage);
            constraintValidatorContext.disableDefaultConstraintViolation();
            constraintValidatorContext
                .buildConstraintViolationWithTemplate(constraintViolationMessageTemplate)
                .addConstraintViolation();
        }
        return isValid;
    }

    /**
     * Backslashes are doubled first so the escapes added next are not doubled again; braces and
     * dollar signs are escaped so message interpolation shows user text literally, e.g. a{b}
     * becomes a\{b\}.
     */
    private static String escapeMessageParameter(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\")
            .replace("{", "\\{")
            .replace("}", "\\}")
            .replace("$", "\\$");
    }

    private boolean validNumber(String s) {
        Long intVal = toLong(s);
        return intVal != null;
    }
    /**
     * Any parse failure yields null, including null input, surrounding spaces or overflow past the
     * long range; for example 9223372036854775808 is rejected.
     */
    private Long toLong(String s) {
        Long val;
        try {
            val = Long.parseLong(s);
        } catch (Exception ex) {
            // invalid string - not a number
            val = null;
        }
        return val;
    }
}
