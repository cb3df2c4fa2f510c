/*
 * Jackson-mapped translation result with the job id, result and error text, and the output's MIME
 * type and language; unknown JSON properties are ignored on read and nulls are omitted on write.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.translation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class TranslationResponse {

    UUID id;
    String result;
    String errorMessage;
    Output output;

    @Getter
    @Setter
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public static class Output {
        String mimeType;
        String language;
    }
}
