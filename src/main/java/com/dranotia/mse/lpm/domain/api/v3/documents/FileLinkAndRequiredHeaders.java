/*
 * Pairs a file URL with the HTTP headers a request to it must carry.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FileLinkAndRequiredHeaders {

    String fileLink;
    Map<String, String> requiredHeaders;
}
