/*
 * Where a document came from. Each constant is serialized as its lowercase code, so MOBILE becomes
 * "mobile".
 */
package com.dranotia.mse.lpm.domain.api.v3.documents;

import com.fasterxml.jackson.annotation.JsonValue;

public enum DocumentSource {
  EMAIL("email"),
  LPMC("lpmc"),
  MOBILE("mobile"),
  CHROME("chrome"),
  WEB("web"),
  MUP("mup"),
  STA("sta");

  private final String name;

  DocumentSource(String name) {
    this.name = name;
  }

  @JsonValue
  public String getName() {
    return name;
  }
}
