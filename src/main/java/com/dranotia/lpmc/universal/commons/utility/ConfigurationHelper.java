/*
 * Loads the application configuration once, into a lazily created singleton. The file path comes
 * from OSUtility; if no file exists at that path, the configuration comes from
 * ConfigurationAdapter's XML source instead. The URL getters read from that loaded configuration.
 * They return an empty string and log an error when it or its server settings are missing.
 * setSystemProperties works on whatever configuration it is given. It pushes certificate
 * validation, web proxy and network-interface selection settings into JVM system and security
 * properties and into the NetUtils singleton.
 */
package com.dranotia.lpmc.universal.commons.utility;

import com.dranotia.lpmc.universal.commons.models.configuration.ConfigurationAdapter;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.CertificateValidationSettings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.models.configuration.json.NetworkInterfaceSelectorSettings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.SubnetFilterSettings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.WebProxySettings;
import com.dranotia.lpmc.universal.commons.network.utility.NetUtils;

import java.io.File;
import java.security.Security;

import lombok.Getter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigurationHelper {
    private static final Logger LOGGER = LogManager.getLogger(ConfigurationHelper.class);
    /**
     * Volatile is required for the double-checked locking below, so another thread never sees a
     * reference to a half-constructed helper.
     */
    private static volatile ConfigurationHelper instance;
    @Getter
    private LpmcConfiguration lpmcConfiguration;


    private ConfigurationHelper() {
        // Because loading happens in the constructor, the configuration is read only once per JVM,
        // on the first getInstance call.
        loadLpmcConfiguration();
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two racing
     * threads from both constructing the helper and loading the configuration twice.
     */
    public static ConfigurationHelper getInstance() {
        if (instance == null) {
            synchronized (ConfigurationHelper.class) {
                if (instance == null) {
                    instance = new ConfigurationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Callers get an empty string rather than null when the configuration or its server settings
     * are absent, so they must test for emptiness.
     */
    public String getCpmServerUrl() {
        if (null != lpmcConfiguration && null != lpmcConfiguration.getServerSettings()) {
            return lpmcConfiguration.getServerSettings().getCpmServerUrl();
        } else {
            LOGGER.error("Error getCpmServerUrl: Invalid LpmcConfiguration");
            return "";
        }
    }

    public String getIdpServerUrl() {
        if (null != lpmcConfiguration && null != lpmcConfiguration.getServerSettings()) {
            return lpmcConfiguration.getServerSettings().getIdpServerUrl();
        } else {
            LOGGER.error("Error getIdpServerUrl: Invalid LpmcConfiguration");
            return "";
        }
    }

    /**
     * If the file exists it is always used. The XML adapter is consulted only when the file is
     * absent.
     */
    private void loadLpmcConfiguration() {
        String configuration = OSUtility.getInstance().getLpmcConfiguration();
        File config = new File(configuration);
        if (!config.exists()) {
            lpmcConfiguration = ConfigurationAdapter.getLpmcConfigurationFromXml();
        } else {
            lpmcConfiguration = LpmcConfiguration.build(new File(configuration));
        }
    }

    /**
     * The argument must not be null. Each section is optional, and a null section leaves the
     * properties it would set unchanged.
     */
    public void setSystemProperties(LpmcConfiguration lpmcConfiguration) {
        if (lpmcConfiguration.getCertificateValidationSettings() != null) {
            setCertificateValidationProperties(lpmcConfiguration.getCertificateValidationSettings());
        }
        if (lpmcConfiguration.getWebProxySettings() != null) {
            setWebProxySettings(lpmcConfiguration.getWebProxySettings());
        }
        NetworkInterfaceSelectorSettings niSelectorSettings = lpmcConfiguration.getNetworkInterfaceSelectorSettings();
        if (niSelectorSettings != null) {
            setSubnetFilters(niSelectorSettings.getSubnetFilter());
            NetUtils.getInstance().setPrioritizeVPN(niSelectorSettings.isPrioritizeVirtualAdapters());
            NetUtils.getInstance().setFilterAutoIPAddresses(niSelectorSettings.isFilterAutoIpAddresses());
        }
    }

    private void setCertificateValidationProperties(CertificateValidationSettings config) {
        // The switch is always recorded, as "true" or "false". Revocation properties are touched
        // only when it is true, so with the switch off any earlier revocation settings stay in
        // place.
        System.setProperty("lpmc.configuration.certificateValidationSwitch", String.valueOf(config.isCertificateValidationSwitch()));
        if (config.isCertificateValidationSwitch()) {
            // NO_CHECK turns off JSSE revocation checking, CRL distribution-point fetching and
            // OCSP. Every other mode turns all three on.
            if (config.getCertificateRevocationMode() == Settings.CertificateRevocationMode.NO_CHECK) {
                System.setProperty("com.sun.net.ssl.checkRevocation", "false");
                System.setProperty("com.sun.security.enableCRLDP", "false");
                // OCSP is controlled through java.security.Security, not System, which is why it
                // uses a different setter.
                Security.setProperty("ocsp.enable", "false");
            } else {
                System.setProperty("com.sun.net.ssl.checkRevocation", "true");
                Security.setProperty("ocsp.enable", "true");
                System.setProperty("com.sun.security.enableCRLDP", "true");
            }
        }
    }

    private void setWebProxySettings(WebProxySettings config) {
        if (config != null) {
            // An empty or null address leaves any previous WebproxySettings value in place, while
            // IsProxyEnabled is always written.
            if (config.getAddress() != null && !config.getAddress().isEmpty()) {
                System.setProperty("WebproxySettings", config.getAddress());
            }
            System.setProperty("IsProxyEnabled", (config.isEnabled()) ? "true" : "false");
        }
    }

    /**
     * A null include or exclude list leaves the list NetUtils already holds untouched, rather than
     * clearing it.
     */
    private void setSubnetFilters(SubnetFilterSettings config) {
        if (config != null) {
            if (config.getInclude() != null) {
                NetUtils.getInstance().setIncludedSubnets(config.getInclude());
            }
            if (config.getExclude() != null) {
                NetUtils.getInstance().setExcludedSubnets(config.getExclude());
            }
        }
    }
}
