/*
 * Applies the logging level from an LpmcConfiguration to the running Log4j2 context. The
 * configured level sets the "com.dranotia" logger and decides whether the
 * "org.apache.hc.client5.http" logger is on. updateLoggers then pushes both changes to live
 * loggers. A level outside the five handled values stops the whole context, and a null
 * configuration leaves logging untouched.
 */
package com.dranotia.lpmc.universal.commons.utility.logger;

import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

/**
 * Universal LPMC logger
 *
 */
public class LPMCLogger {
    /**
     * May be null, in which case updateLogSettingsFromConfig does nothing at all.
     */
    private final LpmcConfiguration config;

    /**
     * Constructs the logger
     *
     * @param config
     *            instance of the {@link LpmcConfiguration}
     */
    public LPMCLogger(LpmcConfiguration config) {
        this.config = config;
    }

    /**
     * Updates log settings while the service is running based on log settings
     * in the configuration object
     *
     */
    public void updateLogSettingsFromConfig() {
        if (config != null) {
            Settings.LoggingLevel loggingLevel = config.getLoggerSettings().getLoggingLevel();
            // The cast to the core LoggerContext is what gives access to getConfiguration, stop
            // and updateLoggers, so this needs the Log4j2 core implementation at runtime.
            LoggerContext loggerContext = (LoggerContext) LogManager.getContext(false);

            // A null level fails all five comparisons, so a missing setting stops the context just
            // like an unrecognised one.
            if (loggingLevel != Settings.LoggingLevel.ERROR && loggingLevel != Settings.LoggingLevel.DEBUG
                    && loggingLevel != Settings.LoggingLevel.INFO && loggingLevel != Settings.LoggingLevel.WARN
                    && loggingLevel != Settings.LoggingLevel.DEBUG_HTTP) {
                // Any other or missing level stops logging
                loggerContext.stop();
            } else {
                // Logging will be set to the level from the configuration
                Configuration contextConfig = loggerContext.getConfiguration();
                // Log4j returns the nearest configured ancestor (possibly the root) when no exact
                // logger entry exists, so setting a level here may change a broader logger.
                LoggerConfig loggerConfig = contextConfig.getLoggerConfig("com.dranotia");
                LoggerConfig httpClientLoggerConfig = contextConfig.getLoggerConfig("org.apache.hc.client5.http");

                // DEBUG_HTTP is the only case that turns on HTTP client logging; every other
                // handled level sets it to OFF.
                switch (loggingLevel) {
                    case DEBUG:
                        loggerConfig.setLevel(Level.DEBUG);
                        httpClientLoggerConfig.setLevel(Level.OFF);
                        LogManager.getLogger().info("setting loggingLevel to debug");
                        break;
                    case DEBUG_HTTP:
                        loggerConfig.setLevel(Level.DEBUG);
                        httpClientLoggerConfig.setLevel(Level.DEBUG);
                        LogManager.getLogger().info("setting loggingLevel to debug with http traffic");
                        break;
                    case INFO:
                        loggerConfig.setLevel(Level.INFO);
                        httpClientLoggerConfig.setLevel(Level.OFF);
                        LogManager.getLogger().info("setting loggingLevel to info");
                        break;
                    case WARN:
                        loggerConfig.setLevel(Level.WARN);
                        httpClientLoggerConfig.setLevel(Level.OFF);
                        LogManager.getLogger().info("setting loggingLevel to warn");
                        break;
                    case ERROR:
                        loggerConfig.setLevel(Level.ERROR);
                        httpClientLoggerConfig.setLevel(Level.OFF);
                        LogManager.getLogger().info("setting loggingLevel to error");
                        break;
                    default:
                        httpClientLoggerConfig.setLevel(Level.OFF);
                        break;
                }

                // Without this, existing loggers keep their cached levels and the setLevel calls
                // above have no visible effect.
                loggerContext.updateLoggers();
            }
        }
    }
}
