/*
 * Applies the configured logging level to the running Log4j core context. It sets the level of the
 * "com.dranotia" logger, and enables Apache HttpClient 5 logging only for DEBUG_HTTP. A level
 * outside the five handled values, including null, stops the whole logger context. A null
 * configuration changes nothing.
 */
package com.dranotia.lpmc.universal.commons.utility.logger;

import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

public class LPMCLogger {

    private final LpmcConfiguration config;

    public LPMCLogger(LpmcConfiguration config) {
        this.config = config;
    }

    public void updateLogSettingsFromConfig() {
        if (config != null) {
            Settings.LoggingLevel loggingLevel = config.getLoggerSettings().getLoggingLevel();
            // The cast requires Log4j core as the active implementation. Passing false asks for
            // the context tied to the caller's class loader.
            LoggerContext loggerContext = (LoggerContext) LogManager.getContext(false);

            if (loggingLevel == Settings.LoggingLevel.ERROR || loggingLevel == Settings.LoggingLevel.DEBUG
                    || loggingLevel == Settings.LoggingLevel.INFO || loggingLevel == Settings.LoggingLevel.WARN
                    || loggingLevel == Settings.LoggingLevel.DEBUG_HTTP) {
                Configuration contextConfig = loggerContext.getConfiguration();
                // If no exact entry exists, Log4j returns the nearest ancestor's config, possibly
                // root, and that ancestor's level is what changes.
                LoggerConfig loggerConfig = contextConfig.getLoggerConfig("com.dranotia");
                LoggerConfig httpClientLoggerConfig = contextConfig.getLoggerConfig("org.apache.hc.client5.http");

                switch (loggingLevel) {
                    case DEBUG:
                        loggerConfig.setLevel(Level.DEBUG);
                        // Every level except DEBUG_HTTP forces HTTP client logging off, so wire
                        // traffic appears only when explicitly requested.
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
                // Loggers already handed out keep their old levels until updateLoggers pushes the
                // changed configuration to them.
                loggerContext.updateLoggers();
            } else {
                // Stopping the context rather than changing levels means logging through this
                // context ends entirely for unrecognised levels.
                loggerContext.stop();
            }
        }
    }
}
