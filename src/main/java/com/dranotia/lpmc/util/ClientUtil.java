package com.dranotia.lpmc.util;

import com.dranotia.lpmc.universal.commons.app.AppDataPersistence;
import com.dranotia.lpmc.universal.commons.network.utility.NetUtils;
import com.dranotia.lpmc.universal.commons.utility.OSInfo;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.LpmcPrintReleaseClient;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClientUtil {

  /**
   * Throwing here also blocks creating an instance through reflection.
   */
  private ClientUtil() {
    throw new IllegalStateException("Utility class");
  }

  private static final Logger LOGGER = LoggerFactory.getLogger(ClientUtil.class);

  /**
   * Retrieves information about the LPMC client.
   * This method collects various details about the client environment including
   * system identifiers, versioning information, and associated driver details.
   * It aggregates data from multiple sources such as application data and OS utility.
   *
   * @return An instance of LpmcPrintReleaseClient containing details about the client.
   */
  public static LpmcPrintReleaseClient getClientInfo() {
    // Initialize the client information object
    LpmcPrintReleaseClient clientInfo = new LpmcPrintReleaseClient();

    // Set application ID as UUID
    clientInfo.setId(UUID.fromString(AppDataPersistence.getInstance().getApplicationId()));

    // Set processor information
    clientInfo.setProcessor(OSUtility.getInstance().getProcessor());

    // Set MAC address of the local system
    clientInfo.setMacAddress(NetUtils.getInstance().getLocalMacAddress());

    // Set IP address of the local system
    clientInfo.setIpAddress(NetUtils.getInstance().getLocalIpAddress());

    // Set hostname of the local system
    clientInfo.setHostname(NetUtils.getInstance().getLocalHostname());

    // Retrieve and set the printer driver information
    clientInfo.setDriver(getPrintDriver(OSUtility.getInstance().getDriver()));

    // Retrieve current local users and set them in the client info
    clientInfo.setUsers(OSUtility.getInstance().getLocalUsers().values().stream().toList());

    // Get and set the LPMC version, stripped of spaces
    clientInfo.setVersion(stripSpaces(OSUtility.getInstance().getLPMCVersion()));

    // Set the operating system name
    clientInfo.setOsName(OSInfo.OSName());

    // Set the operating system version
    clientInfo.setOsVersion(OSUtility.getInstance().getOSVersion());

    // Get and set the installer version, stripped of spaces
    clientInfo.setPackageVersion(stripSpaces(OSUtility.getInstance().getInstallerVersion()));

    // The application ID is parsed with UUID.fromString, which throws IllegalArgumentException on
    // a malformed value, so this return is reached only with a well-formed ID. Null versions
    // become "".
    return clientInfo;
  }


  /**
   * Retrieves the correct LPMC driver name based on persisted data or current driver.
   *
   * @param driver the printer driver provided by the system.
   * @return the correct driver key for LPMC.
   */
  private static String getPrintDriver(final String driver) {
    // Retrieve persisted driver name from application data
    String persistedDriver = AppDataPersistence.getInstance().getPrintDriver();
    LOGGER.debug("persistedDriverName:{}", persistedDriver);

    // Get the LPMC compatible driver key using the current driver
    String driverName = OSUtility.getInstance().getLCSDriverKey(driver);

    // If a persisted driver name exists, use it to find the compatible LPMC driver key
    if (persistedDriver != null) {
      // A non-null persisted driver always takes precedence, even an empty one, and the lookup on
      // the current driver above is discarded.
      driverName = OSUtility.getInstance().getLCSDriverKey(persistedDriver);
    }

    LOGGER.debug("driverName:{}", driverName);
    return driverName; // Return the resolved driver name
  }


  /**
   * Strips unwanted spaces from the provided string.
   *
   * <p>This method checks if the input string is not null and trims any leading or trailing
   * whitespace characters. If the input string is null, it returns an empty string.</p>
   *
   * @param data the string to be cleaned of spaces
   * @return the trimmed string or an empty string if the input is null
   */
  private static String stripSpaces(final String data) {
    // e.g. " 3.1 " gives "3.1".
    if (data != null) {
      return data.trim();
    }
    return ""; // Return an empty string for null input.
  }

}
