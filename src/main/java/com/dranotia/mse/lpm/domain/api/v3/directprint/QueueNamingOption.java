/*
 * Options for naming print queues, written to JSON as lowercase names.
 */
package com.dranotia.mse.lpm.domain.api.v3.directprint;

import com.fasterxml.jackson.annotation.JsonValue;

public enum QueueNamingOption {
  DEFAULT("default"),
  HOSTNAME("hostname"),
  PRINTER_NAME("printer_name");

  private final String name;

  QueueNamingOption(String name) {
    this.name = name;
  }


  @JsonValue
  public String getName() {
    return name;
  }

  public static QueueNamingOption get(String name) {
    // Upper-cases the input and matches constant names, so "printer_name" gives PRINTER_NAME. An
    // unknown name makes valueOf throw IllegalArgumentException, and null throws
    // NullPointerException.
    return QueueNamingOption.valueOf(name.toUpperCase());
  }
}
