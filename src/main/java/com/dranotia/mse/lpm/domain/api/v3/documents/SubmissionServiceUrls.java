/*
 * Upload target from a submission service: URL, required headers, accepted return codes and size
 * limits.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubmissionServiceUrls {
    UUID id;
    String fileLink;
    /**
     * Both sizes are primitives, so they default to 0 when absent and are still written under
     * NON_NULL.
     */
    long size;
    long maxUploadSize;
    List<Integer> validReturnCodes;
    Map<String, String> requiredHeaders;
    String name;
}
