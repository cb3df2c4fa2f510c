/*
 * Schedule policy part of Info, made of a list of schedule periods and a string-to-string map of
 * notification templates; null fields are omitted from the JSON.
 */
package com.dranotia.mse.lpm.domain.api.v3.info;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dranotia.mse.lpm.domain.api.v3.printpolicies.SchedulePolicyPeriod;

import java.util.HashMap;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SchedulePolicyInfo {

    public List<SchedulePolicyPeriod> schedulePeriods;

    public HashMap<String, String> scheduleNotificationTemplates;
}
