/*
 * Metadata extracted from a document: page counts split into color and mono, MIME type, extension
 * and job size, with initial-value fields beside the current ones. Unknown fields are ignored and
 * nulls are left out.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dranotia.mse.core.messaging.event.EventIgnore;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.PrintOption;

import jakarta.validation.Valid;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ParsedMetadata {
  Integer pageCount;
  Integer colorPageCount;
  Integer monoPageCount;
  String mimeType;
  String initialMimeType;
  Integer initialPageCount;
  Long initialJobSize;
  String documentExtension;
  Long jobSize;

  @EventIgnore String jobName;

  String userName;

  /**
   * Each option is validated in turn whenever this object is validated.
   */
  @Valid List<PrintOption> options;
}
