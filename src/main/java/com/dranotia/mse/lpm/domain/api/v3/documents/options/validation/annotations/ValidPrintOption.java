/*
 * Declares a class-level Bean Validation constraint whose checking is done by PrintOptionValidator
 * on the whole print option. Runtime retention is needed so the validation provider can see it.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.options.validation.annotations;

import com.dranotia.mse.lpm.domain.api.v3.documents.options.validation.validators.PrintOptionValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Checks that a print option's value is allowed for its type; see PrintOptionValidator.
 */
@Documented
@Constraint(validatedBy = PrintOptionValidator.class)
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidPrintOption {
    /**
     * Reported when the validator rejects the option and sets no message of its own.
     */
    String message() default "Invalid print option value";

    /**
     * Groups and payload are required members of any constraint annotation; left empty, the check
     * runs in the Default group.
     */
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
