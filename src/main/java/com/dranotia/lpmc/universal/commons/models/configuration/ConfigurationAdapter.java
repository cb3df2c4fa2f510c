/*
 * Builds one LpmcConfiguration from up to two XML files, a service configuration and a direct
 * print configuration, whose paths come from OSUtility. It also rewrites an existing LPMC
 * configuration file whose direct print section holds a list of print settings into a single-queue
 * form. Each XML file is read only if it exists, using a mapper that tolerates unknown elements
 * and unknown enum values. Direct print values are copied first and service values second, so a
 * section that both sources set ends with the service value; a driver name stored in
 * AppDataPersistence is applied last. Missing files or a parse failure give null rather than an
 * exception.
 */
package com.dranotia.lpmc.universal.commons.models.configuration;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.dranotia.lpmc.universal.commons.app.AppDataPersistence;
import com.dranotia.lpmc.universal.commons.models.configuration.json.CertificateValidationSettings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.CloudPrintSettings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.DirectPrintSettings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.HybridPrintSettings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.ListenerPortSettings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LoggerSettings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.models.configuration.json.NetworkInterfaceSelectorSettings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.PrintSettings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.ScheduleSettings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.ServerSettings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.UiSettings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.WebProxySettings;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.DefaultPrintQueueConfig;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.DirectPrintConfiguration;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.ServerConfig;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.ServerlessConfig;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.ServiceConfiguration;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.UserFolderSettings;
import com.dranotia.lpmc.universal.commons.utility.Constants;
import com.dranotia.lpmc.universal.commons.utility.OSInfo;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ConfigurationAdapter {
	private static final Logger LOGGER = LoggerFactory.getLogger(ConfigurationAdapter.class);

	/**
	 * Throwing here makes even reflective construction fail; every member is static.
	 */
	private ConfigurationAdapter() {
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}

	/**
	 * The service file is read before the direct print file, so an IOException from it stops the
	 * second read. Either failure is logged and null is returned, and null is also returned when
	 * neither file exists.
	 */
	public static LpmcConfiguration getLpmcConfigurationFromXml() {
		try {
			ServiceConfiguration serviceConfiguration = getServiceConfiguration();
			DirectPrintConfiguration directPrintConfiguration = getDirectPrintConfiguration();
			if (serviceConfiguration == null && directPrintConfiguration == null) {
				return null;
			}

			LpmcConfiguration lpmcConfiguration = new LpmcConfiguration();
			// Order matters here. The service pass runs second and replaces the logger, server,
			// UI, certificate, proxy, interface, schedule and listener port settings and the user
			// folder mode set by the direct print pass. It replaces the driver name only when the
			// service XML has one, and the file name format only when a serverless or server
			// config is present.
			if (directPrintConfiguration != null) {
				updateLpmcConfigurationFromXml(directPrintConfiguration, lpmcConfiguration);
			}
			if (serviceConfiguration != null) {
				updateLpmcConfigurationFromXml(serviceConfiguration, lpmcConfiguration);
			}

			// Applied last, so a stored driver name overrides both XML sources unless it is null
			// or "Unknown".
			updateDriverNameFromAppDataPersistence(lpmcConfiguration);

			return lpmcConfiguration;
		} catch (IOException e) {
			LOGGER.error("Error while parsing configuration files {}", e.getMessage());
		}

		return null;
	}

	/**
	 * Reads the LPMC configuration file and, only when its direct print section has a non-empty
	 * print settings list, copies the file to the old configuration path and saves the collapsed
	 * single-queue settings back over it. If the copy fails, for example because Files.copy
	 * without options refuses an existing target, the error is logged and the save still happens.
	 */
	public static void updateDirectPrintConfiguration() {
		File configurationFile = new File(OSUtility.getInstance().getLpmcConfiguration());
		LpmcConfiguration lpmcConfiguration = LpmcConfiguration.build(configurationFile);

		if (lpmcConfiguration != null && lpmcConfiguration.getDirectPrintSettings() != null) {
			DirectPrintSettings directPrintSettings = convertMultiplePrintSettingsToSingle(lpmcConfiguration);
			if (directPrintSettings != null) {
				File oldConfigurationFile = new File(OSUtility.getInstance().getOldConfigurationPath());
				try {
					LOGGER.debug("Multiple Direct Print Queues found. Backing up old configuration file to try and delete old queues.");
					Files.copy(configurationFile.toPath(), oldConfigurationFile.toPath());
				} catch (IOException e) {
					LOGGER.error("Error while backing up old configuration file: {}", e.getMessage());
				}

				lpmcConfiguration.setDirectPrintSettings(directPrintSettings);
				lpmcConfiguration.save(configurationFile);
			}
		}
	}

	/**
	 * Returns null when the list is null or empty, which tells the caller there is nothing to
	 * migrate. Otherwise it mutates the DirectPrintSettings already held by the configuration: the
	 * list is emptied, the queue name becomes the platform's default direct queue name for the
	 * configured driver, and the list reference is nulled. The same instance is then returned.
	 */
	private static DirectPrintSettings convertMultiplePrintSettingsToSingle(LpmcConfiguration lpmcConfiguration) {
		List<PrintSettings> printSettingsList = lpmcConfiguration.getDirectPrintSettings().getPrintSettings();
		if (printSettingsList != null && !printSettingsList.isEmpty()) {

			// Clear old settings and set them to null so they are not written to the new LPMC configuration
			printSettingsList.clear();
			DirectPrintSettings directPrintSettings = lpmcConfiguration.getDirectPrintSettings();
			directPrintSettings.setQueueName(OSUtility.getInstance().getDefaultQueueName(Constants.ClientMode.DIRECT, lpmcConfiguration.getDriverName()));
			directPrintSettings.setPrintSettings(null);

			return directPrintSettings;
		}

		return null;
	}

	/**
	 * Returns null when no file exists at OSUtility's service configuration path; read and parse
	 * errors propagate as IOException.
	 */
	private static ServiceConfiguration getServiceConfiguration() throws IOException {
		String configuration = OSUtility.getInstance().getConfiguration();

		// Bail if the service configuration file doesn't exist.
		if (!new File(configuration).exists()) {
			return null;
		}

		// Unknown elements are skipped, and unrecognised enum text maps to the constant marked
		// @JsonEnumDefaultValue, such as DEFAULT_BROWSER or INFO in Settings, instead of failing
		// the whole parse.
		XmlMapper xmlMapper = new XmlMapper();
		xmlMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		xmlMapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE);
		try (FileInputStream fis = new FileInputStream(configuration)) {
			return xmlMapper.readValue(fis, ServiceConfiguration.class);
		}
	}

	/**
	 * Same steps as getServiceConfiguration, but for the direct print configuration path and type.
	 */
	private static DirectPrintConfiguration getDirectPrintConfiguration() throws IOException {
		String configuration = OSUtility.getInstance().getDirectPrintConfiguration();

		// Bail if the direct print configuration file doesn't exist.
		if (!new File(configuration).exists()) {
			return null;
		}

		XmlMapper xmlMapper = new XmlMapper();
		xmlMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		xmlMapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE);
		try (FileInputStream fis = new FileInputStream(configuration)) {
			return xmlMapper.readValue(fis, DirectPrintConfiguration.class);
		}
	}

	/**
	 * The direct print pass sets no cloud or hybrid settings. A missing driver name becomes
	 * "Unknown", and because null folder settings are passed, the user folder mode gets its
	 * platform default.
	 */
	private static void updateLpmcConfigurationFromXml(DirectPrintConfiguration source, LpmcConfiguration destination) {
		destination.setLoggerSettings(LoggerSettings.build(source));
		destination.setServerSettings(ServerSettings.build(source));
		destination.setDirectPrintSettings(DirectPrintSettings.build(source));
		destination.setUiSettings(UiSettings.build(source));
		destination.setCertificateValidationSettings(CertificateValidationSettings.build(source));
		destination.setWebProxySettings(WebProxySettings.build(source));
		destination.setNetworkInterfaceSelectorSettings(NetworkInterfaceSelectorSettings.build(source));
		destination.setScheduleSettings(ScheduleSettings.build(source));
		destination.setListenerPortSettings(ListenerPortSettings.build(source));
		destination.setDriverName(getDriverNameFromXml(source.getDriverName()));
        // Relies on the print setting details being present in the direct print XML.
        destination.setPrintJobFileNameFormat(source.getAllPrintSettingDetails().getPrintJobFileNameFormat());
		setDefaultUserDirectoryMode(null, destination);
	}

	/**
	 * Never sets direct print settings, so those from an earlier direct print pass stay in place.
	 */
	private static void updateLpmcConfigurationFromXml(ServiceConfiguration source, LpmcConfiguration destination) {
		destination.setLoggerSettings(LoggerSettings.build(source));
		destination.setServerSettings(ServerSettings.build(source));
		destination.setCloudPrintSettings(CloudPrintSettings.build(source));
		destination.setHybridPrintSettings(HybridPrintSettings.build(source));
		destination.setUiSettings(UiSettings.build(source));
		destination.setCertificateValidationSettings(CertificateValidationSettings.build(source));
		destination.setWebProxySettings(WebProxySettings.build(source));
		destination.setNetworkInterfaceSelectorSettings(NetworkInterfaceSelectorSettings.build(source));
		destination.setScheduleSettings(ScheduleSettings.build(source));
		destination.setListenerPortSettings(ListenerPortSettings.build(source));

        // When both serverless and server configs are present, the server value is written second
        // and wins. With neither, any format from the direct print pass is kept. Both branches
        // rely on capture settings being present.
        ServerlessConfig serverlessConfig = source.getServerlessConfig();
		if(serverlessConfig != null) {
            destination.setPrintJobFileNameFormat(serverlessConfig.getCaptureSettings().getPrintJobFileNameFormat());
        }
		// Must run after the cloud and hybrid settings above are set, because it reads their queue
		// names from destination.
		updateDefaultQueueNameXml(source.getDefaultPrintQueueConfig(), destination);
        ServerConfig serverConfig = source.getServerConfig();
		if (serverConfig != null) {
		    destination.setPrintJobFileNameFormat(serverConfig.getCaptureSettings().getPrintJobFileNameFormat());
        }
		// Unlike the direct print pass, this passes the service XML's folder settings, so on
		// Windows their directory mode replaces the "Programdata" default.
		setDefaultUserDirectoryMode(source.getUserFolderSettings(), destination);

		if (source.getDriverName() != null) {
			destination.setDriverName(getDriverNameFromXml(source.getDriverName()));
		}
	}

	/**
	 * Skips "Unknown" in any letter case, the same placeholder getDriverNameFromXml returns, so a
	 * stored placeholder never overwrites a real driver name taken from XML.
	 */
	private static void updateDriverNameFromAppDataPersistence(LpmcConfiguration lpmcConfiguration) {
		String printDriverName = AppDataPersistence.getInstance().getPrintDriver();
		if (printDriverName != null && !"Unknown".equalsIgnoreCase(printDriverName)) {
			lpmcConfiguration.setDriverName(getDriverNameFromXml(printDriverName));
		}
	}

	/**
	 * A non-null name is mapped through OSUtility; null means no driver was configured and yields
	 * the "Unknown" placeholder.
	 */
	private static String getDriverNameFromXml(String printDriverName) {
		if (printDriverName != null) {
			return OSUtility.getInstance().getDriverNameFromXmlConfiguration(printDriverName);
		} else {
			LOGGER.info("Standalone LPMC found, setting driverName to Unknown.");
			return "Unknown";
		}
	}

	/**
	 * A DefaultQueue of "LPMCloud" or "LPMServerless", compared ignoring case, copies the cloud or
	 * hybrid queue name into the default queue name. Any other value, a missing section or missing
	 * matching settings leaves it unchanged. A section that is present is expected to carry a
	 * DefaultQueue value.
	 */
	private static void updateDefaultQueueNameXml(DefaultPrintQueueConfig source, LpmcConfiguration destination) {
		if (source != null) {
			if (source.getDefaultQueue().equalsIgnoreCase("LPMCloud") && (destination.getCloudPrintSettings() != null)) {
				destination.setDefaultQueueName(destination.getCloudPrintSettings().getQueueName());
			} else if (source.getDefaultQueue().equalsIgnoreCase("LPMServerless") && (destination.getHybridPrintSettings() != null)) {
				destination.setDefaultQueueName(destination.getHybridPrintSettings().getQueueName());
			}
		}
	}

	/**
	 * On Windows the mode comes from the folder settings, or is "Programdata" when none are given.
	 * On other systems it is set to null whatever the settings say.
	 */
	private static void setDefaultUserDirectoryMode(UserFolderSettings userFolderSettings, LpmcConfiguration destination) {
		if (OSInfo.isWindows()) {
			if (userFolderSettings != null) {
				destination.setUserFolderDirectoryMode(userFolderSettings.getUserDirectoryMode());
			} else {
				destination.setUserFolderDirectoryMode("Programdata");
			}
		} else {
			destination.setUserFolderDirectoryMode(null);
		}
	}
}
