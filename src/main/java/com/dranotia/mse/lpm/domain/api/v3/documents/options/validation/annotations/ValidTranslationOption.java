/*
 * Declares a class-level Bean Validation constraint, checked by TranslationOptionValidator, which
 * receives the whole translation option so it can judge the value together with its type.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.options.validation.annotations;

import com.dranotia.mse.lpm.domain.api.v3.documents.options.validation.validators.TranslationOptionValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Checks that a translation option's value is allowed for its type; see TranslationOptionValidator.
 */
@Documented
@Constraint(validatedBy = TranslationOptionValidator.class)
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidTranslationOption {
    /**
     * Default text of the violation when the validator supplies none.
     */
    String message() default "Invalid translation option value";

    /**
     * Required of every constraint by Bean Validation; the empty default means the Default group.
     */
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
