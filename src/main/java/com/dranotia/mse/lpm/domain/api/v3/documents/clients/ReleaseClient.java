package com.dranotia.mse.lpm.domain.api.v3.documents.clients;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

/**
 * The client that releases a document at the printer, by type and version.
 */
@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ReleaseClient {
    private ReleaseClientType type;
    private String version;
}
