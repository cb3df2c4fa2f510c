/*
 * One task step: its order number and its processing value.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SubmissionServiceTasks {

    int taskOrder;
    String processing;
}
