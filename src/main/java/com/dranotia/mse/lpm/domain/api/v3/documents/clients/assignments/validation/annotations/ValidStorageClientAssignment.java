/*
 * Declares a Bean Validation constraint for classes, checked by StorageClientAssignmentValidator
 * on the whole annotated object rather than on one field. Runtime retention lets the validation
 * provider find the annotation by reflection.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.clients.assignments.validation.annotations;

import com.dranotia.mse.lpm.domain.api.v3.documents.clients.assignments.validation.validators.StorageClientAssignmentValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Checks a storage client assignment as a whole; see StorageClientAssignmentValidator.
 */
@Documented
@Constraint(validatedBy = StorageClientAssignmentValidator.class)
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidStorageClientAssignment {
    /**
     * The violation text used unless the validator builds its own message.
     */
    String message() default "Invalid storage client assignment";

    /**
     * Bean Validation requires every constraint to declare groups and payload; the empty default
     * puts the check in the Default group.
     */
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
