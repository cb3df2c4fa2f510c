/*
 * Mono rule of a print policy, serialized without null fields; enforce is always written.
 */
package com.dranotia.mse.lpm.domain.api.v3.printpolicies;

import com.fasterxml.jackson.annotation.JsonInclude;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MonoPolicy {

  public boolean enforce;

  /**
   * A null count skips the 2 to 999 check.
   */
  @Min(2) @Max(999)
  public Integer leastPageCount;
}
