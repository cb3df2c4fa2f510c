package com.dranotia.lpmc.universal.commons.utility;

import com.dranotia.lpmc.universal.commons.firewall.FirewallRule;
import com.dranotia.mse.lpm.domain.api.v3.users.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents the functionality that is OS specific
 */
public abstract class OSUtility {
  /**
   * Static singleton shared by every caller; getInstance fills it on first use.
   */
  private final Logger logger = LoggerFactory.getLogger(OSUtility.class);
  private static OSUtility instance = null;
  @Setter
  @Getter
  private boolean uninstallEvent = false;
  @Getter
  @Setter
  private URI redirectedUri = null;
  @Getter
  private Map<String, User> localUsers = new HashMap<>();
  public static final String VERSION_FILE_NAME = "/version.txt";
  @Setter
  @Getter
  private int pollingIntervalInMinutes = 60;
  @Getter
  @Setter
  private boolean isManualUpdate;

  private static final String INSTALL_AGENT_PATH = "lpmc-install-agent";

  protected OSUtility() {
  }

  /**
   * @return appropriate instance of OS utility based on operating system used
   */
  public static OSUtility getInstance() {
    // The os.name checks run in this order. A name matching none leaves instance null, so this
    // method then returns null and tries again on the next call.
    if (instance == null) {
      String os = System.getProperty("os.name").toLowerCase();
      if (os.contains("win")) {
        instance = new WindowsUtility();
      } else if (os.contains("mac")) {
        instance = new MacUtility();
      } else if (os.contains("nux")) {
        instance = new LinuxUtility();
      }
    }
    return instance;
  }

  /**
   * @return true if LPMC desktop agent is present
   */
  public abstract boolean isLpmcPresent();

  /**
   * @return the command to launch the UI
   */
  public String getLaunchUICommand() {
    // The UI launch and close scripts are dot files inside the binary location.
    return getBinaryLocation() + File.separator + ".lpmc-ui.sh";
  }

  /**
   * @return the command to close the UI
   */
  public String getTerminateUICommand() {
    return getBinaryLocation() + File.separator + ".lpmc-ui-close.sh";
  }

  /**
   * Gets the location where local user java trusted certs are present
   * 
   * @return String path location
   */
  public abstract String getUserTrustCertsLocation();

  /**
   * @return command to launch the create print queue command
   */
  public abstract String[] getLaunchCreatePrintQueueCommand(String printQueueName, String deviceUri, Integer timeOut,

      String driverName);

  /**
   * @param printQueueName the name of the queue to be deleted
   * @return command to launch the delete print queue command
   */
  public String[] getLaunchDeletePrintQueueCommand(String printQueueName) {
    String executable = getBinaryLocation() + File.separator + ".lpmc-print-queue-helper.sh";
    // The command is built as one string and split on single spaces, so neither the script path
    // nor the queue name may contain a space.
    return String.format("%s delete-print-queue %s", executable, printQueueName).split(" ");
  }
  
  /**
   * @param portName the name of the port to be deleted
   * @return command to launch the delete printer port command
   */
  public String[] getLaunchDeletePrinterPortCommand(String portName) {
    return new String[0];
  }

  /**
   * @param printerName the name of the queue to be configured
   * @param configFileName the configuration file to apply
   * @return command to launch the configure print queue command
   */
  public String[] getLaunchConfigurePrintQueueCommand(String printerName, String configFileName) {
    return new String[0];
  }
  
  /**
   * @param printQueueName the name of the queue to be set as default
   * @return command to launch the set-default print queue command
   */
  public String[] getLaunchSetDefaultPrintQueueCommand(String printQueueName) {
    String executable = getBinaryLocation() + File.separator + ".lpmc-print-queue-helper.sh";
    // Split on single spaces like the delete command, so the queue name must not contain a space.
    return String.format("%s set-default-print-queue %s", executable, printQueueName).split(" ");
  }

  /**
   * @return command to launch the delete firewall rule command
   */
  public String[] getLaunchDeleteFirewallRuleCommand(String ruleName) {
    return new String[0];
  }

  /**
   * @return command to launch the add firewall rule command
   */
  public String[] getLaunchAddFirewallRuleCommand(FirewallRule firewallRule) {
    return new String[0];
  }

  /**
   * @return location where the configuration files are stored.
   */
  public abstract String getConfigPath();

  /**
   * @return location of the version file.
   */
  public abstract String getVersionFilePath();
  
  public abstract String getRealJobPath();

  /**
   * @return location where downloaded update files will be stored.
   */
  public String getDownloadLocation() {
    // Joined with a forward slash, not File.separator.
    return getUpdaterLocation() + "/downloads";
  }

  /**
   * @return location where backup files will be stored.
   */
  public String getBackupLocation() {
    return getUpdaterLocation() + "/backup";
  }

  /**
   * @return location of the lpmc agent config
   */
  public String getLpmcConfiguration() {
    // getConfigPath is joined with no separator, so it must end with one.
    return this.getConfigPath() + "configuration.json";
  }

  /**
   * @return location of the configuration file
   */
  public String getConfiguration() {
    return this.getConfigPath() + "configuration.xml";
  }

  /**
   * @return location of direct print configuration file
   */
  public String getDirectPrintConfiguration() {
    return this.getConfigPath() + "DirectPrintConfiguration.xml";
  }

  /**
   * @return location where the binaries are kept
   */
  public abstract String getBinaryLocation();

  /**
   * @return location where the data files are kept
   */
  public abstract String getDataLocation();

  /**
   * @return location where the update files (downloads, backup, LOGS) will be stored.
   */
  public abstract String getUpdaterLocation();

  /**
   * @return location where the logs are kept
   */
  public abstract String getLogFilesLocation();

  /**
   * @return the current LPMC desktop agent driver
   */
  public abstract String getDriver();
  
  public void setDriverByMimeType(String mimeType) {
    // Not implemented by default. Override this function to implement in an OS utility.
  }
  
  /**
   * Sets the LPMC desktop agent driver
   * 
   * @param modelName name of the model
   */
  public abstract void setDriver(String modelName);

  /**
   * @return the Job path
   */
  public String getJobPath() {
    // The LPMC_JOB_PATH system property, when set, overrides the path the subclass gives.
    String jobPath = System.getProperty("LPMC_JOB_PATH");
    if (jobPath == null) {
      jobPath = getRealJobPath();
    }
    return jobPath;
  }

  /**
   * @return the lpmc agent version
   */
  public String getLPMCVersion() {
    // Order: version.txt first, then the package manifest. getLocalVersion returns "" rather than
    // null, so this never returns null.
    String version;
    String versionFilePath = getVersionFilePath() + VERSION_FILE_NAME;
    File versionFile = new File(versionFilePath);
    if (versionFile.exists()) {
      version = getVersionFromVersionFile(versionFile);
      if (null == version) {
        version = this.getLocalVersion();
      }
    } else {
      version = this.getLocalVersion();
    }
    return version;
  }

  /**
   * @return the UPD version
   */
  public String getUPDVersion() {
    String version = null;
    String versionFilePath = getVersionFilePath() + VERSION_FILE_NAME;
    File versionFile = new File(versionFilePath);
    if (versionFile.exists()) {

      try (BufferedReader reader = new BufferedReader(new FileReader(versionFile))) {
        String line = null;
        while ((line = reader.readLine()) != null) {
          // Only the first line starting with "UPD" is used, even if it has no colon. "UPD:5.2"
          // gives "5.2"; "UPD" alone gives null. The value is not trimmed.
          if (line.startsWith("UPD")) {
            String[] lineArray = line.split(":");
            if (lineArray.length > 1) {
              version = lineArray[1];
            }
            break;
          }
        }
      } catch (IOException e) {
        logger.error("Failed to read version.txt", e);
      }
    }
    return version;
  }

  /**
   * @return the Installer version
   */
  public String getInstallerVersion() {
    String version = null;
    String versionFilePath = getVersionFilePath() + VERSION_FILE_NAME;
    File versionFile = new File(versionFilePath);
    if (versionFile.exists()) {

      try (BufferedReader reader = new BufferedReader(new FileReader(versionFile))) {
        String line = null;
        while ((line = reader.readLine()) != null) {
          // Matches "Installer" anywhere in the line, not just at the start. The search stops at
          // the first match.
          if (line.contains("Installer")) {
            String[] lineArray = line.split(":");
            if (lineArray.length > 1) {
              version = lineArray[1];
            }
            break;
          }
        }
      } catch (IOException e) {
        logger.error("Failed to read version.txt", e);
      }
    }
    return version;
  }

  /**
   * @return the cacerts file
   */
  public String getCaCertsLocation() {
    return getBinaryLocation() + "/jre/lib/security/cacerts";
  }
  
  /**
   * @return the original cacerts file
   */
  public String getOriginalCaCertsLocation() {
    // Path of a copy named after the cacerts file plus ".original".
    return this.getCaCertsLocation() + ".original";
  }

  /**
   * @return command to launch the add certs command
   */
  public String[] getLaunchAddCaCertsCommand(String alias, String certFile) {
    String caCertsLocation = this.getCaCertsLocation();
    String executable = getBinaryLocation() + "/jre/bin/keytool";
    // Split on single spaces, so the alias, cert file and keystore paths must not contain spaces.
    return String.format("%s -import -alias %s -trustcacerts -noprompt -file %s -keystore %s -storepass changeit",
        executable, alias, certFile, caCertsLocation).split(" ");
  }

  /**
   * @return command to launch the delete certs command
   */
  public String[] getLaunchDeleteCaCertsCommand(String alias) {
    String caCertsLocation = this.getCaCertsLocation();
    String executable = getBinaryLocation() + "/jre/bin/keytool";
    return String.format("%s -delete -alias %s -trustcacerts -noprompt -keystore %s -storepass changeit", executable,
        alias, caCertsLocation).split(" ");
  }

  /**
   * @param versionFile
   * @return the version
   */
  private String getVersionFromVersionFile(File versionFile) {
    String version = null;
    try (BufferedReader reader = new BufferedReader(new FileReader(versionFile))) {
      String line = null;
      while ((line = reader.readLine()) != null) {
        // Whichever comes first wins: a line starting with a digit is taken whole, and an "LPMC"
        // line gives its text after the first colon. "LPMC:3.1:2" gives "3.1". Returns null if
        // neither appears.
        if (!line.isEmpty() && Character.isDigit(line.charAt(0))) {
          version = line;
          break;
        } else if (line.startsWith("LPMC")) {
          String[] lineArray = line.split(":");
          if (lineArray.length > 1) {
            version = lineArray[1];
          }
          break;
        }
      }
    } catch (IOException e) {
      logger.error("Failed to read version.txt", e);
    }
    return version;
  }

  /**
   * @return the local version of the agent
   */
  private String getLocalVersion() {
    // This reads the manifest of the runtime subclass's package, not this class's package. Missing
    // entries become "".
    String localVersion = this.getClass().getPackage().getSpecificationVersion();
    if (localVersion == null) {
      localVersion = "";
    }
    return localVersion;
  }

  /**
   * @return the location of LDC
   */
  public String getLDCPath() {
    return null;
  }

  /**
   * @return the location of Cloud Managed LDC
   */
  public String getCloudManagedLDCPath() {
    return null;
  }

  /**
   * Get the file path to store user token
   * 
   * @param username
   * @param isRoaming
   * @return token file path
   */
  public String getTokenPath(String username, boolean isRoaming) {
    // The default ignores isRoaming and puts one entry per user name under the job path.
    return getJobPath() + "/" + username;
  }

  /**
   * Clean up traditional roaming folder
   */
  public void deleteTraditionalRoamingFolder() {
    // Not implemented by default. Override this function to implement in an OS utility.
  }

  /**
   * formats a string to be passed on for displaying Notifications.
   * 
   * @param otherParam the string to be formatted.
   * @return formatted string
   */
  public String formatForNotification(String otherParam) {
    // Throws NullPointerException on null input. Text is quoted only when it holds a space: My
    // Printer becomes "My Printer". Text without a space is returned unchanged.
    StringBuilder sbOtherParam = new StringBuilder(otherParam);
    if (otherParam.contains(" ")) {
      sbOtherParam.insert(0, "\"").append("\"");
    }
    return sbOtherParam.toString();
  }

  /**
   * Set permission to the given file for user read-write access
   * 
   * @param filePath path to the file that needs the permission update
   * @throws IOException if something goes wrong while updating the permission
   */
  public void setFilePermissionOwnerReadWrite(String filePath) throws IOException {
    // Files.setPosixFilePermissions throws UnsupportedOperationException on file systems without
    // POSIX attributes, such as the default Windows one.
    Files.setPosixFilePermissions(Path.of(filePath), PosixFilePermissions.fromString("rw-------"));
  }

  /**
   * @return the processor
   */
  public String getProcessor() {
    return null;
  }

  /**
   * @return the Java path
   */
  public String getJavaPath() {
    return null;
  }

  /**
   * @return the Proxy Agent path
   */
  public String getProxyAgentPath() {
    return null;
  }

  /**
   * @return path of specified program
   */
  public abstract String getProgramPath(String program);

  /**
   * @return command to launch the check firewall rule exists command
   */
  public String[] getCheckFirewallRuleExistsCommand(String ruleName) {
    return new String[0];
  }

  /**
   * Removes "idp." and "apis." from URLs that have no geo specified
   *
   * @param originalUrl The initial URL string.
   * @return The processed URL with "idp." and "apis." removed.
   */
  public String stripApisAndIdpPrefixFromGenericUrls(String originalUrl) {
    // Both prefixes are removed wherever they occur in the string, not only at the host start.
    if (!isGeoSpecifiedInUrl(originalUrl)) {
      return originalUrl.replace("idp.", "").replace("apis.", "");
    }
    return originalUrl;
  }

  /**
   * Check whether us or eu are present in the Url
   *
   * @param originalUrl the url
   * @return true if us or eu are present
   */
  public boolean isGeoSpecifiedInUrl(String originalUrl) {
    // "eu" or "us" counts only when no letter sits directly before or after it.
    return originalUrl.matches("(?s).*(?<![A-Za-z])(eu|us)(?![A-Za-z]).*");
  }

  /**
   * Create the default queue name based on client mode and printer model
   * @return queue name
   */
  public abstract String getDefaultQueueName(Constants.ClientMode clientMode, String printerModelAndMacAddress);

  public abstract String getLCSDriverKey(String printerModel);

  public abstract String getDriverNameFromXmlConfiguration(String drivername);

  public abstract String[] getSystrayRelaunchCmd();

  public abstract String[] getSystrayStopCmd();

  public String getOSVersion() {
    return OSInfo.OSVersion();
  }
  
  public abstract boolean isValidUserName(String username);  
  
  /**
   * @return command to launch the add IPP print queue command
   */
  public String[] getIppAddPrintQueueCommand(String queueName, String deviceUri) {
    return new String[0];
  }

  /**
   * @return command to launch the remove IPP print queue command
   */
  public String[] getIppRemovePrintQueueCommand(String queueName) {
    return new String[0];
  }
  
  public String getCredential(String proxyDomain) {
        return null;
  }

  /**
   * Adding an existing user name replaces the stored User.
   */
  public void addLocalUser(String userName, User user) {
    if (localUsers == null) {
      localUsers = new HashMap<>();
    }
    this.localUsers.put(userName, user);
  }

  public String getCurrentUser(){
    if(localUsers == null){
      localUsers = this.getLocalUsers();
    }
    // localUsers is a HashMap, so with several users the returned name follows hash order, not
    // insertion order. Returns null when no user was added.
    if (! this.localUsers.isEmpty()) {
      return this.localUsers.keySet().iterator().next();
    }
    return null;
  }

  /**
   * @return the full launch command for lpmc-install-agent
   */
  public abstract String[] getInstallAgentLaunchCommand();

  /**
   * Location from where install agent can be launched
   * @return the path of install agent jar
   */
  public abstract String getInstallAgentLaunchLocation();

  public void cleanupOldLocation() {
    List<String> oldDataLocations = getOldLocation();
    // Each location is deleted on its own. A failure is logged and the remaining locations are
    // still tried. getOldLocation must not return null.
    oldDataLocations.forEach(oldDataLocation -> {
      try {
        File oldDataLocationFile = new File(oldDataLocation);
        if(oldDataLocationFile.exists()){
          logger.info("now cleaning up {}. Deleting...", oldDataLocation);
          FileUtils.deleteDirectory(oldDataLocationFile);
        }
      } catch (IOException ioe) {
        logger.error("Exception in cleanupOldLocation:", ioe);
      }
    });
  }

  public void copyUpdateStateFromOldLocation() {
    // The default getPreviousUpdaterLocation returns null, and new File(null) throws
    // NullPointerException. A subclass must override it before this is called.
    String oldUpdateStateLocation = getPreviousUpdaterLocation();
    List<String> fileNamesTobeCopied = List.of("update_app", "update_state", "lpmc-update-service.log");
    File oldDataLocationFile = new File(oldUpdateStateLocation);
    if(oldDataLocationFile.exists()){
      // Each file is copied on its own. A failure on one file is logged and the others are still
      // tried.
      fileNamesTobeCopied.forEach(fileNameToBeCopied -> {
        try {
          logger.info("now copying {}/{} ... to {}", oldUpdateStateLocation, fileNameToBeCopied, OSUtility.getInstance().getUpdaterLocation());
          FileUtils.copyFileToDirectory(new File(oldUpdateStateLocation + File.separator +fileNameToBeCopied), new File(getInstance().getUpdaterLocation()));
        } catch (IOException e) {
          logger.error("Exception in copyUpdateStateFromOldLocation:", e);
        }
      });
    }
  }

  public String getPreviousUpdaterLocation() {
    return null;
  }

  public void copyInstallAgent(){
    // Copies the install agent directory from the binary location to the updater location.
    // cleanupInstallAgent removes this copy.
    String source = getBinaryLocation() + File.separator + INSTALL_AGENT_PATH;
    String dest = getUpdaterLocation() + File.separator + INSTALL_AGENT_PATH;
    this.copyDirectory(source, dest);
  }

  /**
   * Copies the source directory and all contents inside the source directory recursively
   *
   * @param source source directory location
   * @param dest   destination directory location
   */
  public void copyDirectory(String source, String dest) {
    File sourceDir = new File(source);
    File destDir = new File(dest);
    try {
      // Errors are logged, not thrown, so callers cannot tell whether the copy succeeded.
      FileUtils.copyDirectory(sourceDir, destDir);
    } catch (IOException e) {
      logger.error("Failed to copy ", e);
    }
  }
  /**
  *
  * @return the location(s) where the data, binaries, logs are present in previous install locations
  */
 public abstract List<String> getOldLocation();

 public void cleanupInstallAgent() {
   File installAgentDir = new File(getUpdaterLocation() + File.separator + INSTALL_AGENT_PATH);
   try {
     // Errors are logged, not thrown.
     FileUtils.deleteDirectory(installAgentDir);

   } catch (IOException e) {
     logger.error("Failed To delete " + INSTALL_AGENT_PATH, e);
   }

 }

 public String getOldConfigurationPath() {
   return getDataLocation() + File.separator +"old_config.json";
 }

}
