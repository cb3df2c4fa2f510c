/*
 * Holds one late-binding request: the username and requested options parsed from the JSON payload,
 * plus the temporary file paths and parsed job data that DocumentController sets before
 * serializing the request for LateBindingManager.
 */
package com.dranotia.lpmc.service.web.printrelease;

import com.fasterxml.jackson.databind.JsonNode;
import com.dranotia.lpmc.universal.commons.models.job.JsonObject;
import com.dranotia.mse.lpm.latebinding.ResponseOption;

import java.util.ArrayList;
import java.util.List;

public class LateBinding extends JsonObject {

  private String username;

  private String inputFilePath;
  private String outputFilePath;
  private JsonNode parsedData;

  private List<ResponseOption> requestedOptions = new ArrayList<>();

  public LateBinding() {
    super();
  }

  /**
   * Parses the payload into a temporary instance and copies only the username and requested
   * options; the paths and parsed data stay null until set.
   */
  public LateBinding(final String latebind) {
    super();

    LateBinding lateBinding = this.fromString(latebind, LateBinding.class, true);
    this.username = lateBinding.username;
    this.requestedOptions = lateBinding.requestedOptions;

    // Turns option values spelled "true" or "false" in any letter case into Booleans, so "TRUE"
    // becomes true; other values such as "yes" stay as they are.
    for (ResponseOption option : requestedOptions) {
      String value = option.getValue().toString();
      if (0 == "true".compareToIgnoreCase(value)) { // NOSONAR
        option.setValue(true);
      } else if (0 == "false".compareToIgnoreCase(value)) {
        option.setValue(false);
      }
    }
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(final String username) {
    this.username = username;
  }

  public String getInputFilePath() {
    return inputFilePath;
  }

  public void setInputFilePath(final String inputFilePath) {
    this.inputFilePath = inputFilePath;
  }

  public String getOutputFilePath() {
    return outputFilePath;
  }

  public void setOutputFilePath(final String outputFilePath) {
    this.outputFilePath = outputFilePath;
  }

  public JsonNode getParsedData() {
    return parsedData;
  }

  public void setParsedData(final JsonNode parsedData) {
    this.parsedData = parsedData;
  }

  public List<ResponseOption> getRequestedOptions() {
    return requestedOptions;
  }

  public void setRequestedOptions(final List<ResponseOption> requestedOptions) {
    this.requestedOptions = requestedOptions;
  }


}
