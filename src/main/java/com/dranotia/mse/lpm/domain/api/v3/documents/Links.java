/*
 * Set of document links: a metadata URL, a content URL and a list of metadata URLs. Unknown JSON
 * fields are ignored and nulls are left out.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Links {
  public String metadata;

  public String content;

  public List<String> metadataUrls;
}
