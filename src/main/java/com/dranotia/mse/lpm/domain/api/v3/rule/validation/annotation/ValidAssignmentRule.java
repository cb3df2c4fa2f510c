/*
 * Declares a Bean Validation constraint for fields, checked by AssignmentRuleValidator against the
 * value of the annotated field. Runtime retention lets the validation provider read it.
 */
package com.dranotia.mse.lpm.domain.api.v3.rule.validation.annotation;

import com.dranotia.mse.lpm.domain.api.v3.rule.validation.validator.AssignmentRuleValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Checks one assignment rule tree; see AssignmentRuleValidator. A null rule passes.
 */
@Documented
@Constraint(validatedBy = AssignmentRuleValidator.class)
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidAssignmentRule {
    /**
     * Used as the violation text unless the validator builds its own.
     */
    String message() default "Invalid assignment rule";

    /**
     * Groups and payload are members every constraint must declare; an empty groups array means
     * the Default group.
     */
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
