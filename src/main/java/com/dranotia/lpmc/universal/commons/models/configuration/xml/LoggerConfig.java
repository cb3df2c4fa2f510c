/*
 * Holds the log file path and logging level read from the Logger element.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.xml;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;

public class LoggerConfig {

    @JsonProperty("LogFilePath")
    private String logFilePath;

    /**
     * The element is named LoggingEnabled but holds a Settings.LoggingLevel value, so its text
     * must match that enum, not a boolean.
     */
    @JsonProperty("LoggingEnabled")
    private Settings.LoggingLevel loggingLevel;


    public String getLogFilePath()
    {
        return logFilePath;
    }

    public void setLogFilePath(
            String logfilepath )
    {
        logFilePath = logfilepath;
    }

    public Settings.LoggingLevel getLoggingLevel() 
    { 
        return loggingLevel; 
    }

    public void setLoggingLevel( Settings.LoggingLevel loggingLevel )
    {
        this.loggingLevel = loggingLevel;
    }
}
