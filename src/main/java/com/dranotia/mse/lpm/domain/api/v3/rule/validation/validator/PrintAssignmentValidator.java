/*
 * Validates a print assignment in three stages: first that it is either universal or has a user
 * rule tree, then the shape of the user tree, then the shape of the printer tree. A stage runs
 * only if the stages before it passed. Both trees are limited in group nesting, and both go
 * through one recursive check that limits the conditions per group and the fields repeated among
 * siblings. Violations replace the default message, and tree problems are attached to the matching
 * property name. A null print assignment passes.
 */
package com.dranotia.mse.lpm.domain.api.v3.rule.validation.validator;

import com.dranotia.mse.lpm.domain.api.v3.printassignments.PrintAssignment;
import com.dranotia.mse.lpm.domain.api.v3.rule.AssignmentRule;
import com.dranotia.mse.lpm.domain.api.v3.rule.RuleField;
import com.dranotia.mse.lpm.domain.api.v3.rule.RuleType;
import com.dranotia.mse.lpm.domain.api.v3.rule.validation.annotation.ValidPrintAssignment;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.constraints.NotNull;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

public class PrintAssignmentValidator implements ConstraintValidator<ValidPrintAssignment, PrintAssignment> {

    /**
     * Compared with the number of groups below the printer assignment's root: its top-level groups
     * and the groups directly inside them.
     */
    private static final int MAX_PRINTER_RULE_GROUPS = 1;
    /**
     * Compared with the size of a group's own rule list: three conditions pass and four fail.
     */
    private static final int MAX_RULES_PER_GROUP = 3;

    /**
     * Used as the property node, so each tree violation points at the printer or user rule field.
     */
    public static final String FIELD_NAME_PRINTER_ASSIGNMENT_RULE = "printerAssignmentRule";
    public static final String FIELD_NAME_USER_ASSIGNMENT_RULE = "userAssignmentRule";

    @Override
    public boolean isValid(PrintAssignment printAssignment, ConstraintValidatorContext context) {
        // Short-circuiting means at most one stage adds violations.
        boolean valid = true;
        if (printAssignment != null) {
            valid = validateUniversalAssignment(printAssignment, context);
            valid = valid && validateUserAssignment(printAssignment.getUserAssignmentRule(), context);
            valid = valid && validatePrinterAssignment(printAssignment.getPrinterAssignmentRule(), context);
        }
        return valid;
    }

    private static boolean validateUniversalAssignment(PrintAssignment printAssignment, ConstraintValidatorContext context){
        // print assignment - always has either universalAssignment or userAssignments (user assignments)
        if (printAssignment.getUniversalAssignment() != null && printAssignment.getUniversalAssignment() &&
            printAssignment.getUserAssignmentRule() != null) {
            context.disableDefaultConstraintViolation();
            context.buildConstraintViolationWithTemplate("Universal assignment cannot have user assignment rules.")
                .addConstraintViolation();
            return false;
        }
        // A null flag counts as false, so together with the check above, exactly one of a true
        // universal flag or a user rule tree must hold.
        if ((printAssignment.getUniversalAssignment() == null || !printAssignment.getUniversalAssignment()) &&
            printAssignment.getUserAssignmentRule() == null) {
            context.disableDefaultConstraintViolation();
            context.buildConstraintViolationWithTemplate("Print assignment must be either universal assignment " +
                    "or have user assignment rules.")
                .addConstraintViolation();
            return false;
        }
        return true;
    }

    private static boolean validateUserAssignment(AssignmentRule userAssignment, ConstraintValidatorContext context){
        // groups nested below the root's direct children are rejected
        boolean isValid = true;
        // A null user tree is accepted here; the universal check above only allows that when the
        // assignment is universal.
        if (userAssignment != null) {
            if(userAssignment.getRules() == null){
                context.disableDefaultConstraintViolation();
                context.buildConstraintViolationWithTemplate("User assignment rules cannot be null.")
                    .addPropertyNode(FIELD_NAME_USER_ASSIGNMENT_RULE).addConstraintViolation();
                isValid = false;
            }else if(userAssignment.getRules().stream().anyMatch(rule ->
                    rule.getRules() != null && rule.getRules().stream()
                        .anyMatch(innerRule -> innerRule.getType() == RuleType.GROUP))) {
                context.disableDefaultConstraintViolation();
                context.buildConstraintViolationWithTemplate("Too many rule groups in user assignment. Maximum allowed is 3.")
                    .addPropertyNode(FIELD_NAME_USER_ASSIGNMENT_RULE).addConstraintViolation();
                isValid = false;
            }else{
                // Starts at the root's children, so the root itself is never counted as a group or
                // checked for repeated fields.
                isValid = validateAssignmentRules(userAssignment.getRules(), context, FIELD_NAME_USER_ASSIGNMENT_RULE);
            }
        }
        return isValid;
    }

    private static boolean validatePrinterAssignment(AssignmentRule printerAssignment, ConstraintValidatorContext context){
        boolean isValid;
        // Unlike the user tree, a printer tree is always required.
        if (printerAssignment == null || printerAssignment.getRules() == null) {
            context.disableDefaultConstraintViolation();
            context.buildConstraintViolationWithTemplate("Printer assignment rules cannot be null.")
                .addPropertyNode(FIELD_NAME_PRINTER_ASSIGNMENT_RULE).addConstraintViolation();
            isValid = false;
        }else if(printerAssignment.getRules().stream()
                .flatMap(
                    rule -> {
                        // Plain rules and groups with null rules add nothing to the count. Any
                        // other top-level group counts once, plus each group directly inside it,
                        // so one group holding two rules counts 1.
                        if(rule.getType() == RuleType.GROUP && rule.getRules() != null){
                            return Stream.concat(Stream.of(rule), rule.getRules().stream()
                                .filter(innerRule -> innerRule.getType() == RuleType.GROUP));
                        }else{
                            return Stream.empty();
                        }
                    }
                ).count() > MAX_PRINTER_RULE_GROUPS){
            context.disableDefaultConstraintViolation();
            context.buildConstraintViolationWithTemplate("Too many rule groups in printer assignment. Maximum allowed is 1.")
                .addPropertyNode(FIELD_NAME_PRINTER_ASSIGNMENT_RULE).addConstraintViolation();
            isValid = false;
        }else{
            // Reached when the group count is 0 or 1: two top-level groups, or one group holding a
            // group, count 2 and are rejected above, while plain top-level rules add nothing.
            isValid = validateAssignmentRules(printerAssignment.getRules(), context, FIELD_NAME_PRINTER_ASSIGNMENT_RULE);
        }
        return isValid;
    }

    private static boolean validateAssignmentRules(@NotNull List<AssignmentRule> rules,
                                                   ConstraintValidatorContext context,
                                                   String propertyNode) {
        boolean isValid = true;
        // A fresh set is made per call, so repetition is judged only among siblings; a field at
        // the top level and again inside a group is not repeated.
        Set<RuleField> seenFields = new HashSet<>();
        // The loop never stops early, so every oversized group and repeated field in the tree gets
        // its own violation.
        for (AssignmentRule rule : rules) {
            if (rule.getType() == RuleType.GROUP && rule.getRules() != null) {
                // An oversized group is reported without descending into it, so problems inside it
                // are not reported.
                if (rule.getRules().size() > MAX_RULES_PER_GROUP) {
                    context.disableDefaultConstraintViolation();
                    context.buildConstraintViolationWithTemplate("Too many conditions in a group. Maximum allowed is " +
                            MAX_RULES_PER_GROUP)
                        .addPropertyNode(propertyNode).addConstraintViolation();
                    isValid = false;
                }else if(!validateAssignmentRules(rule.getRules(), context, propertyNode)){
                    isValid = false;
                }
            }else if(rule.getField() != RuleField.TAG && !seenFields.add(rule.getField())) {
                context.disableDefaultConstraintViolation();
                context.buildConstraintViolationWithTemplate(rule.getField() +
                    " is repeated. Rules must not be repeated within a group.")
                    .addPropertyNode(propertyNode)
                    .addConstraintViolation();
                isValid = false;
            }
        }
        return isValid;
    }
}
