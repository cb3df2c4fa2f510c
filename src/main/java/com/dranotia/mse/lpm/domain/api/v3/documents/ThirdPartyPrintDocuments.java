/*
 * Wraps the list of file links, each with its required headers, for a third-party print.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ThirdPartyPrintDocuments {
  List<FileLinkAndRequiredHeaders> documents;
}
