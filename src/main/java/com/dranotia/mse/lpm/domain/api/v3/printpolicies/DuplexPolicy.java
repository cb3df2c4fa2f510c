/*
 * Duplex rule of a print policy; null fields are dropped from the JSON, but primitive enforce
 * always appears.
 */
package com.dranotia.mse.lpm.domain.api.v3.printpolicies;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dranotia.lpm.parsing.library.parser.constants.Duplex;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DuplexPolicy {

  public boolean enforce;
  public Duplex orientation;
  public String appliesTo;

  /**
   * Null passes these bounds; only a set count must be 2 to 999.
   */
  @Min(2) @Max(999)
  public Integer leastMonoPageCount;

  @Min(2) @Max(999)
  public Integer leastColorPageCount;
}
