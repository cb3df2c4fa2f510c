/*
 * Schedule rule of a print policy: which days apply and the periods in force; null fields are
 * omitted.
 */
package com.dranotia.mse.lpm.domain.api.v3.printpolicies;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SchedulePolicy {

  public UUID id;
  public boolean enforce;
  /**
   * Written as its wire string, such as "weekdays".
   */
  public DaysSelectionOptions selectedDays;
  public List<SchedulePolicyPeriod> schedulePeriods;

}
