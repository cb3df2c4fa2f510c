/*
 * Runs while the environment is being prepared, before any bean exists. It makes sure the JSON
 * configuration file exists and turns on the Hybrid, Cloud and Direct profiles for whichever print
 * settings it holds. A missing JSON file is migrated from the XML configuration, and the XML files
 * are deleted only after a successful save. An existing file is read and rewritten, and the XML
 * files are deleted regardless. The profiles decide which Hybrid-only beans get created.
 */
package com.dranotia.lpmc.configuration;

import com.dranotia.lpmc.universal.commons.models.configuration.ConfigurationAdapter;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.env.ConfigurableEnvironment;

public class ProfileActivator implements EnvironmentPostProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProfileActivator.class);

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        String lpmcConfigurationPath = OSUtility.getInstance().getLpmcConfiguration();
        LpmcConfiguration lpmcConfiguration;

        if (!new File(lpmcConfigurationPath).exists()) {
            // Migrate an existing XML configuration
            lpmcConfiguration = ConfigurationAdapter.getLpmcConfigurationFromXml();

            // Null when there is no XML configuration to migrate; then no file is written and no
            // profile is added.
            if (lpmcConfiguration != null) {
                boolean success = lpmcConfiguration.save(new File(lpmcConfigurationPath));
                LOGGER.info("Persisting configuration files is {}", success ? "successful" : "failed");
                if (success) {
                    cleanupConfiguration();
                }
            }
        } else {
            lpmcConfiguration = LpmcConfiguration.build(new File(lpmcConfigurationPath));
            if (lpmcConfiguration != null) {
                // The file is rewritten in place and the result of save is ignored.
                lpmcConfiguration.save(new File(lpmcConfigurationPath));
            }
            // The XML files are deleted even when the existing JSON file built to null.
            cleanupConfiguration();
        }

        setActiveProfile(environment, lpmcConfiguration);
    }

    /**
     * Several profiles can be active together, one for each print mode present; a null
     * configuration adds none.
     */
    private void setActiveProfile(ConfigurableEnvironment environment, LpmcConfiguration lpmcConfiguration) {
        if (lpmcConfiguration != null) {
            if (lpmcConfiguration.getHybridPrintSettings() != null) {
                environment.addActiveProfile("Hybrid");
            }
            if (lpmcConfiguration.getCloudPrintSettings() != null) {
                environment.addActiveProfile("Cloud");
            }
            if (lpmcConfiguration.getDirectPrintSettings() != null) {
                environment.addActiveProfile("Direct");
            }
        }
    }

    private void cleanupConfiguration() {
        File configurationFile = new File(OSUtility.getInstance().getConfiguration());
        if (configurationFile.exists()) {
            FileUtils.deleteQuietly(configurationFile);
            LOGGER.info("Deleted configuration.xml file");
        }

        File dpConfigurationFile = new File(OSUtility.getInstance().getDirectPrintConfiguration());
        if (dpConfigurationFile.exists()) {
            FileUtils.deleteQuietly(dpConfigurationFile);
            LOGGER.info("Deleted DirectPrintConfiguration.xml file");
        }
    }
}
