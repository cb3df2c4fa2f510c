/*
 * Holds three scheduling intervals and fills them from either a JSON tree or a monitor schedule
 * taken from either XML configuration type. Each path starts from a new instance whose fields
 * already hold the defaults. Only values that are present and non-null overwrite a default, so a
 * partial source still gives a complete object. Lombok generates the accessors that the builders
 * and Jackson serialization use.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.dranotia.lpmc.universal.commons.models.configuration.MonitorSchedule;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.DirectPrintConfiguration;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.ServiceConfiguration;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ScheduleSettings {

    private static final String KEY_SECTION_NAME = "scheduleSettings";
    private static final String KEY_IP_CHANGE_MONITOR_INTERVAL_IN_SECONDS = "ipChangeMonitorIntervalInSeconds";
    private static final String KEY_PROXY_CACHE_RESET_INTERVAL_IN_SECONDS = "proxyCacheResetIntervalInSeconds";
    private static final String KEY_CALL_HOME_FREQUENCY_IN_HOURS = "callHomeFrequencyInHours";

    /**
     * Public defaults in the units their names give; the XML path also uses them in place of null
     * schedule values.
     */
    public static final Long DEFAULT_IPCHANGE_MONITOR_SLEEP_INTERVAL_IN_SECONDS = 60L;
    public static final Long DEFAULT_PROXY_CACHE_RESET_INTERVAL_IN_SECONDS = 60L;
    public static final Long DEFAULT_CALL_HOME_FREQUENCY_IN_HOURS = 4L;

    private Long ipChangeMonitorIntervalInSeconds = DEFAULT_IPCHANGE_MONITOR_SLEEP_INTERVAL_IN_SECONDS;
    private Long proxyCacheResetIntervalInSeconds = DEFAULT_PROXY_CACHE_RESET_INTERVAL_IN_SECONDS;
    /**
     * Kept out of Jackson binding and output, though the JSON builder below still reads this key
     * by hand.
     */
    @JsonIgnore
    private Long callHomeFrequencyInHours = DEFAULT_CALL_HOME_FREQUENCY_IN_HOURS;

    /**
     * Reads the scheduleSettings child of the given node; a missing or JSON-null section returns
     * all defaults.
     */
    public static ScheduleSettings build(JsonNode parent){
        var setting = new ScheduleSettings();
        var node = parent.get(KEY_SECTION_NAME);
        if(node == null || node.isNull()){
            return setting;
        }
        // asLong() with no argument turns non-numeric text into 0, so a value such as "abc" sets
        // an interval of 0 instead of keeping 60.
        if (node.get(KEY_IP_CHANGE_MONITOR_INTERVAL_IN_SECONDS) != null && !node.get(KEY_IP_CHANGE_MONITOR_INTERVAL_IN_SECONDS).isNull()) {
            setting.setIpChangeMonitorIntervalInSeconds(node.get(KEY_IP_CHANGE_MONITOR_INTERVAL_IN_SECONDS).asLong());
        }

        if (node.get(KEY_PROXY_CACHE_RESET_INTERVAL_IN_SECONDS) != null && !node.get(KEY_PROXY_CACHE_RESET_INTERVAL_IN_SECONDS).isNull()) {
            setting.setProxyCacheResetIntervalInSeconds(node.get(KEY_PROXY_CACHE_RESET_INTERVAL_IN_SECONDS).asLong());
        }

        if (node.get(KEY_CALL_HOME_FREQUENCY_IN_HOURS) != null && !node.get(KEY_CALL_HOME_FREQUENCY_IN_HOURS).isNull()) {
            // Passing the default here means unconvertible text keeps 4 hours instead of falling
            // to 0.
            setting.setCallHomeFrequencyInHours(node.get(KEY_CALL_HOME_FREQUENCY_IN_HOURS).asLong(DEFAULT_CALL_HOME_FREQUENCY_IN_HOURS));
        }

        return setting;
    }

    public static ScheduleSettings build(ServiceConfiguration configuration) {
        return getScheduleSettings(configuration.getMonitorSchedule());
    }

    public static ScheduleSettings build(DirectPrintConfiguration configuration) {
        return getScheduleSettings(configuration.getMonitorSchedule());
    }

    /**
     * Both XML builders share this path. A null schedule or a null field falls back to the
     * defaults, and the call-home frequency is not read here, so it stays at 4.
     */
    @JsonIgnore
    private static ScheduleSettings getScheduleSettings(MonitorSchedule monitorSchedule) {
        var setting = new ScheduleSettings();
        if(monitorSchedule != null) {
            setting.setIpChangeMonitorIntervalInSeconds(monitorSchedule.ipChangeMonitorIntervalInSeconds() != null ?
                    monitorSchedule.ipChangeMonitorIntervalInSeconds() : DEFAULT_IPCHANGE_MONITOR_SLEEP_INTERVAL_IN_SECONDS);
            setting.setProxyCacheResetIntervalInSeconds(monitorSchedule.proxyCacheResetIntervalInSeconds() != null ?
                    monitorSchedule.proxyCacheResetIntervalInSeconds() : DEFAULT_PROXY_CACHE_RESET_INTERVAL_IN_SECONDS);
        }
        return setting;
    }
}
