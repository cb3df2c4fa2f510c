/*
 * Implements the class-level check behind ValidStorageClientAssignment. isValid passes only when
 * both checks hold: the assignment references at least one storage client, and, for the named
 * assignment types, it carries a usable name.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.clients.assignments.validation.validators;

import com.dranotia.mse.lpm.domain.api.v3.documents.clients.assignments.StorageClientAssignment;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.assignments.StorageClientAssignmentType;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.assignments.validation.annotations.ValidStorageClientAssignment;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class StorageClientAssignmentValidator implements ConstraintValidator<ValidStorageClientAssignment, StorageClientAssignment> {
    @Override
    public boolean isValid(StorageClientAssignment value, ConstraintValidatorContext context) {
        return isValidStorageClientAssignment(value);
    }

    private boolean isValidStorageClientAssignment(StorageClientAssignment storageClientAssignment) {
        return hasStorageClients(storageClientAssignment) && hasValidName(storageClientAssignment);
    }

    /**
     * Either list suffices, ids or StorageClient objects. Null and empty lists both count as
     * absent, so empty lists in both fields fail.
     */
    private boolean hasStorageClients(StorageClientAssignment storageClientAssignment) {
        return (storageClientAssignment.getStorageClientIdList() != null && !storageClientAssignment.getStorageClientIdList().isEmpty())
                || (storageClientAssignment.getStorageClientList() != null && !storageClientAssignment.getStorageClientList().isEmpty());
    }

    /**
     * COST_CENTER, DEPARTMENT and GROUP need a name with non-whitespace text; for example, GROUP
     * with name "  " trims to empty and fails. PERSONAL, ORGANIZATION and a null type skip the
     * check.
     */
    private boolean hasValidName(StorageClientAssignment storageClientAssignment) {
        if (storageClientAssignment.getStorageAssignmentType() == StorageClientAssignmentType.COST_CENTER ||
                storageClientAssignment.getStorageAssignmentType() == StorageClientAssignmentType.DEPARTMENT ||
                storageClientAssignment.getStorageAssignmentType() == StorageClientAssignmentType.GROUP){
            return storageClientAssignment.getName() != null && !storageClientAssignment.getName().trim().isEmpty();
        }
        return true;
    }
}
