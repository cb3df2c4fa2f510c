/*
 * Progress of a submission service run: its ordered task list and the current position in it.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubmissionServiceStatus {

    UUID id;
    UUID organizationId;
    UUID userId;
    /**
     * This is a primitive, so it reads 0 when the JSON lacks the field, and it is always written.
     */
    int taskPosition;
    List<SubmissionServiceTasks> taskEntity;


}
