package com.dranotia.mse.lpm.domain.api.v3.documents;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/**
 * A file produced for a submission job. Unknown JSON properties are ignored, as for the job.
 */
@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubmissionServiceOutputFiles {

    UUID fileId;
    String mimeType;
}
