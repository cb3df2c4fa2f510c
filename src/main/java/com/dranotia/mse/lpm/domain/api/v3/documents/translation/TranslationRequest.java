/*
 * Jackson-mapped translation job request holding the requester ids, destination, source and target
 * languages, an expiry, and the fetch and update endpoints; null fields are left out of the JSON.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.translation;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class TranslationRequest {

    UUID id;

    UUID userId;

    UUID orgId;

    String destination;

    /**
     * Written and read as epoch milliseconds rather than as a date string.
     */
    @JsonFormat(shape = JsonFormat.Shape.NUMBER)
    Date expirationTime;

    UriDetails fetchDocumentUri;

    UriDetails updateDocumentUri;

    String srcLanguage;

    String destLanguage;

    @Getter
    @Setter
    public static class UriDetails {
        String uri;
        String method;
    }
}
