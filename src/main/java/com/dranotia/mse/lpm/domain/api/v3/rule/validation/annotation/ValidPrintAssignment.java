/*
 * Declares a class-level Bean Validation constraint checked by PrintAssignmentValidator, which
 * receives the whole assignment object so both rules can be checked against each other.
 */
package com.dranotia.mse.lpm.domain.api.v3.rule.validation.annotation;

import com.dranotia.mse.lpm.domain.api.v3.rule.validation.validator.PrintAssignmentValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Checks a print assignment's user and printer rules together; see PrintAssignmentValidator.
 */
@Documented
@Constraint(validatedBy = PrintAssignmentValidator.class)
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidPrintAssignment {
    /**
     * Violation text used when the validator sets no message of its own.
     */
    String message() default "Invalid print assignment";

    /**
     * Bean Validation requires these two members; with no groups given the check runs in the
     * Default group.
     */
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
