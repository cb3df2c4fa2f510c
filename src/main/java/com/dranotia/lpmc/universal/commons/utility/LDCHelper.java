/*
 * Reads and writes printer configuration profiles as XML through Jackson's XmlMapper, using file
 * paths obtained from OSUtility. Reading uses getLDCPath and saving uses getCloudManagedLDCPath,
 * so the two methods may touch different files. The singleton is created lazily without
 * synchronization.
 */
package com.dranotia.lpmc.universal.commons.utility;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.dranotia.lpmc.universal.commons.models.printer.ConfigurationProfiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LDCHelper {

    @SuppressWarnings("squid:S1312")
    private final Logger logger = LogManager.getLogger(LDCHelper.class);
    private static LDCHelper instance = null;

    private LDCHelper() {
    }

    public static LDCHelper getInstance() {
        if (null == instance) {
            instance = new LDCHelper();
        }
        return instance;
    }

    /**
     * Returns null when the file does not exist. Parse or read failures propagate as IOException.
     * Unknown XML elements are ignored, and unknown enum values map to the enum's declared
     * default.
     */
    public ConfigurationProfiles getLDCConfigurationProfiles() throws IOException {
        String ldcPath = OSUtility.getInstance().getLDCPath();
        if (!new File(ldcPath).exists()) {
            return null;
        } else {
            XmlMapper xmlMapper = new XmlMapper();
            xmlMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            xmlMapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE);
            // Try-with-resources closes the stream even when parsing throws.
            try (FileInputStream fis = new FileInputStream(ldcPath)) {
                return xmlMapper.readValue(fis, ConfigurationProfiles.class);
            }
        }
    }


    /**
     * With a null or empty path the profiles are not written and only an info message is logged.
     * Otherwise the target file is overwritten.
     */
    public void saveLDCConfigurationProfiles(ConfigurationProfiles configurationProfiles) throws IOException {
        String ldcPath = OSUtility.getInstance().getCloudManagedLDCPath();
        if (ldcPath == null || ldcPath.isEmpty() ) {
            logger.info("LDC configuration not applicable.");
        } else {
            XmlMapper xmlMapper = new XmlMapper();
            xmlMapper.writeValue(new File(ldcPath), configurationProfiles);
        }
    }
}
