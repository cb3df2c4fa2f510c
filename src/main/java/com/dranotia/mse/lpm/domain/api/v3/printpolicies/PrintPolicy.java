/*
 * Policy definition grouping mono, duplex and schedule rules; null parts are omitted from the
 * JSON.
 */
package com.dranotia.mse.lpm.domain.api.v3.printpolicies;

import com.fasterxml.jackson.annotation.JsonInclude;

import jakarta.validation.Valid;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PrintPolicy {

  public UUID id;
  public String name;

  /**
   * Cascades the nested min/max checks on validation; a null part is skipped.
   */
  @Valid
  public MonoPolicy monoPolicy;

  @Valid
  public DuplexPolicy duplexPolicy;

  @Valid
  public SchedulePolicy schedulePolicy;

  public boolean isDefault = false;
}
