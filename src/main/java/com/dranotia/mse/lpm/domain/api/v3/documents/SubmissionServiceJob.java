/*
 * Job record read from a submission service, together with its output files. metaData arrives as a
 * raw string, and unknown fields are ignored.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubmissionServiceJob {

    UUID id;
    UUID organizationId;
    UUID userId;
    UUID fileId;
    String metaData;
    List<SubmissionServiceOutputFiles> files;
}
