/*
 * Windows version of the OS-specific hooks. It derives install, data, log, job and config paths
 * from the ProgramFiles and ALLUSERSPROFILE environment variables. It builds argument arrays for
 * external tools: the print queue manager and config utility under the binary location, netsh for
 * firewall rules, PowerShell for IPP queues, and the app launcher for user checks, credential
 * lookup, systray control and the install agent. The only mutable state is the current driver
 * name, written by setDriverByMimeType or setDriver and read by getDriver. Other members copy,
 * delete or re-permission files under these locations.
 */
package com.dranotia.lpmc.universal.commons.utility;

import com.dranotia.lpmc.universal.commons.firewall.FirewallRule;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclFileAttributeView;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsUtility extends OSUtility {
  private final Logger logger = LoggerFactory.getLogger(WindowsUtility.class);

  public static final String MIMETYPE_PCLXL = "application/pclxl";
  public static final String MIMETYPE_PCL = "application/pcl";
  public static final String MIMETYPE_PS = "application/postscript";
  public static final String PRINT_QUEUE_MANAGER_FILE_NAME = "/PrintQueueManager.exe";

  /**
   * Starts as "Unknown", the same value setDriverByMimeType falls back to. It is instance state
   * kept across calls, so the last setter call wins.
   */
  private String driver = "Unknown";
  private static final String DRANOTIA_PRINT_MANAGEMENT_CLIENT = "/Dranotia/Print Management Client";
  private static final String LPMC = "/LPMC";
  /**
   * Passed as the user argument to the app launcher for systray, credential and install agent
   * commands.
   */
  private static final String NON_SUDO_USER_NAME = "non-sudo";
  private static final String APP_LAUNCHER = "lpmc-app-launcher-win.exe";

  @Override
  public boolean isLpmcPresent() {
    // Always reports present on Windows, with no check of the disk.
    return true;
  }

  @Override
  public String getBinaryLocation() {
    // If ProgramFiles is unset, getenv returns null and string concatenation yields a path
    // starting with "null"; every path built on getBinaryLocation inherits that.
    String programFiles = getProgramFiles();
    return programFiles + DRANOTIA_PRINT_MANAGEMENT_CLIENT;
  }

  @Override
  public String getDataLocation() {
    return getAllUsersProfile() + LPMC;
  }

  @Override
  public String getUpdaterLocation() {
    return getAllUsersProfile() + "/LPMC/UpdateService";
  }

  @Override
  public String getLogFilesLocation() {
    return getDataLocation() + "/Logs";
  }

  @Override
  public String getConfigPath() {
    // Ends with a separator and mixes "/" with File.separator, which Windows path handling
    // accepts.
    return getAllUsersProfile() + LPMC + File.separator;
  }

  @Override
  public String getVersionFilePath() {
    // Returns the binary directory itself rather than a file inside it.
    return getBinaryLocation();
  }

  @Override
  public String getRealJobPath() {
    return getAllUsersProfile() + LPMC + File.separator + "Jobs";
  }

  @Override
  public String getLaunchUICommand() {
    return getBinaryLocation() + File.separator + APP_LAUNCHER;
  }

  @Override
  public String getTerminateUICommand() {
    // Returns null, so callers get no terminate command on Windows.
    return null;
  }

  @Override
  public String getUserTrustCertsLocation() {
    return null;
  }

  @Override
  public String[] getLaunchCreatePrintQueueCommand(
      String printQueueName, String portName, Integer port, String driver) {
    String executable = getBinaryLocation() + PRINT_QUEUE_MANAGER_FILE_NAME;
    String driverName = "";

    // A null or "Unknown" driver becomes an empty string instead of being dropped, so the queue
    // manager still gets six arguments in fixed positions. A null port throws on port.toString().
    if (driver != null && !driver.equalsIgnoreCase("Unknown")) {
      driverName = driver;
    }

    return new String[] {
      executable,
      "-create-print-queue",
      driverName,
      portName,
      port.toString(),
      printQueueName
    };
  }

  @Override
  public String[] getLaunchDeletePrintQueueCommand(String printQueueName) {
    String executable = getBinaryLocation() + PRINT_QUEUE_MANAGER_FILE_NAME;
    // A null name gives an empty array instead of a command carrying a null argument; the same
    // rule holds for the port and default-queue commands below.
    return printQueueName == null
        ? new String[] {}
        : new String[] {executable, "-delete-print-queue", printQueueName};
  }

  @Override
  public String[] getLaunchDeletePrinterPortCommand(String portName) {
    String executable = getBinaryLocation() + PRINT_QUEUE_MANAGER_FILE_NAME;
    return portName == null
        ? new String[] {}
        : new String[] {executable, "-delete-port", portName};
  }

  @Override
  public String[] getLaunchConfigurePrintQueueCommand(String printQueueName, String configFileName) {
    // Arguments follow the form push /dcf <config file> /po <queue>, and nothing here guards
    // against null values.
    String executable = getBinaryLocation() + "/ConfigUtil.exe";
    return new String[]{executable,
        "push",
        "/dcf",
        configFileName,
        "/po",
        printQueueName
    };
  }

  @Override
  public String[] getLaunchSetDefaultPrintQueueCommand(String printQueueName) {
    String executable = getBinaryLocation() + PRINT_QUEUE_MANAGER_FILE_NAME;
    return printQueueName == null
        ? new String[] {}
        : new String[] {executable, "-set-default-print-queue", printQueueName};
  }

  @Override
  public String[] getLaunchDeleteFirewallRuleCommand(String ruleName) {
    // A null rule name yields the literal argument "name=null".
    String argRuleName = "name=" + ruleName;
    return new String[] {"netsh", "advfirewall", "firewall", "delete", "rule", argRuleName};
  }

  @Override
  public String[] getLaunchAddFirewallRuleCommand(FirewallRule firewallRule) {
    String[] command;
    String argRuleName = "name=" + firewallRule.ruleName();
    String argProgramName = "program=" + firewallRule.program();
    String argAction = "action=" + firewallRule.action();

    // Protocol and localport are only emitted when a port is set. For example, port 9100 with
    // protocol TCP adds "protocol=TCP" and "localport=9100"; without a port the rule matches by
    // program alone. Both variants are inbound and enabled.
    if (firewallRule.port() != null) {
      command =
          new String[] {
            "netsh",
            "advfirewall",
            "firewall",
            "add",
            "rule",
            argRuleName,
            "dir=in",
            argAction,
            "protocol=" + firewallRule.protocol(),
            "localport=" + firewallRule.port(),
            argProgramName,
            "enable=yes"
          };
    } else {
      command =
          new String[] {
            "netsh",
            "advfirewall",
            "firewall",
            "add",
            "rule",
            argRuleName,
            "dir=in",
            argAction,
            argProgramName,
            "enable=yes"
          };
    }

    return command;
  }

  @Override
  public String getDriver() {
    return driver;
  }

  /**
   * Package-private and returns null when ALLUSERSPROFILE is unset, which then appears as "null"
   * in every data path.
   */
  String getAllUsersProfile() {
    return System.getenv("ALLUSERSPROFILE");
  }

  public String getProgramFiles() {
    return System.getenv("ProgramFiles");
  }

  @Override
  public void setDriverByMimeType(String mimeType) {
    // Matching ignores case, so "APPLICATION/PCL" selects the PCL driver. Any other MIME type
    // resets the field to "Unknown", overwriting an earlier choice. A null mimeType throws.
    if (mimeType.equalsIgnoreCase(MIMETYPE_PCLXL)) {
      driver = "Dranotia Universal v2 XL";
    } else if (mimeType.equalsIgnoreCase(MIMETYPE_PCL)) {
      driver = "Dranotia Universal v2";
    } else if (mimeType.equalsIgnoreCase(MIMETYPE_PS)) {
      driver = "Dranotia Universal v2 PostScript 3 Emulation";
    } else {
      driver = "Unknown";
    }
  }

  @Override
  public void setDriver(String driverName) {
    // Stored as given, with no validation.
    driver = driverName;
  }

  @Override
  public String getLDCPath() {
    return getAllUsersProfile() + LPMC +"/PrintQueueConfiguration.ldc";
  }

  @Override
  public String getCloudManagedLDCPath() {
    return  getAllUsersProfile() + LPMC + "/CloudManagedPrintQueueConfiguration.ldc";
  }

  @Override
  public String getTokenPath(String username, boolean isRoaming) {
    String path = getJobPath() + File.separator + username;
    // The non-roaming path is the user's folder under getJobPath(). The roaming path ignores it
    // and is fixed under C:/Users, e.g. user1 gives C:/Users/user1/AppData/Roaming/LPMC.
    if (isRoaming) {
      path = "C:/Users/" + username +"/AppData/Roaming/LPMC";
    }

    return path;
  }

  @Override
  public void deleteTraditionalRoamingFolder(){

    try {
      // The windows.users.dir system property can override the default users root.
      String usersDirectory = System.getProperty("windows.users.dir", "C:/Users");

      // listFiles returns null when the root is not a readable directory; requireNonNull turns
      // that into an exception caught below. Because the catch sits outside the loop, one failed
      // deletion also skips the remaining users. Plain files in the root produce paths that fail
      // the exists checks.
      for(File userDirectory :Objects.requireNonNull(new File(usersDirectory).listFiles())) {
        File roamingDirectoryRest = new File(userDirectory + "/AppData/Roaming/LPMC/Rest");
        File roamingDirectorySaas = new File(userDirectory + "/AppData/Roaming/LPMC/Saas");
        if (roamingDirectoryRest.exists()) {
          FileUtils.deleteDirectory(roamingDirectoryRest);
        }
        if (roamingDirectorySaas.exists()) {
          FileUtils.deleteDirectory(roamingDirectorySaas);
        }
      }
    } catch (Exception e) {

      logger.error(
              "Unable to delete traditional remnants folder",
              e);
    }
  }

  @Override
  public void setFilePermissionOwnerReadWrite(String filePath){
    try {
      Path targetDir = Paths.get(filePath);
      // The ACL is copied from the parent directory and filtered to the Administrators and SYSTEM
      // entries, then replaces the target's whole ACL. Entries for any other principal, including
      // the owner, are dropped. Principal names are compared exactly. A path with no parent makes
      // getParent null, which ends in the catch below.
      AclFileAttributeView parentAclView = Files.getFileAttributeView(targetDir.getParent(), AclFileAttributeView.class);
      List<AclEntry> parentAcl = parentAclView.getAcl();
      List<AclEntry> filteredAcl = parentAcl.stream()
              .filter(entry -> {
                String principalName = entry.principal().getName();
                return principalName.equals("BUILTIN\\Administrators")
                        || principalName.equals("NT AUTHORITY\\SYSTEM");
              })
              .toList();
      AclFileAttributeView targetAclView = Files.getFileAttributeView(targetDir, AclFileAttributeView.class);
      targetAclView.setAcl(filteredAcl);

      // Log success
      logger.info("Permissions inherited and set successfully.");
    } catch (Exception e) {
      logger.error("Failed to set file permission", e);
    }

  }

  @Override
  public String getJavaPath() {
    return getBinaryLocation() + "/jre/bin/java.exe";
  }

  @Override
  public String getProxyAgentPath() {
    // Returns the first jar whose name contains the marker. listFiles gives no ordering, so with
    // several matches the choice is not defined. Null if the directory is missing or nothing
    // matches.
    File[] proxyJars = new File(getBinaryLocation())
            .listFiles((dir, name) -> name.contains("lpmc-universal-commons-proxy"));
    if (proxyJars != null && proxyJars.length > 0) {
      return proxyJars[0].getAbsolutePath();
    } else {
      return null;
    }
  }

  @Override
  public String getProgramPath(String program) {
    // Every "/" becomes File.separator. For example, program "keytool" gives the binary location
    // followed by \jre\bin\keytool.exe, with backslashes throughout.
    return  (getBinaryLocation() + "/jre/bin/" + program+".exe").replace("/",File.separator);
  }

  @Override
  public String[] getCheckFirewallRuleExistsCommand(String ruleName) {
    String argRuleName = "name=" + ruleName;
    return new String[]{"netsh", "advfirewall", "firewall", "show", "rule", argRuleName, "verbose"};
  }

  @Override
  public String getDefaultQueueName(Constants.ClientMode clientMode, String driverName){
    // The switch expression covers all three modes, and a null clientMode throws.
    return switch (clientMode) {
      case CLOUD -> getQueueName(driverName, "Cloud Print Management");
      case HYBRID -> getQueueName(driverName, "Hybrid Print Management");
      case DIRECT -> getQueueName(driverName, "Direct Print Management");
    };
  }

  private String getQueueName(String driverName, String queueName) {
    // The suffix is chosen from the driver name. For example, "Dranotia Universal v2 XL" in CLOUD
    // mode gives "Cloud Print Management - PCLXL", and an unrecognised driver is appended
    // unchanged after " - ". A null driverName throws.
    if (driverName.equalsIgnoreCase("Dranotia Universal v2")) {
      return queueName + " - PCL";
    } else if (driverName.equalsIgnoreCase("Dranotia Universal v2 XL")) {
      return queueName + " - PCLXL";
    } else if (driverName.equalsIgnoreCase("Dranotia Universal v2 PS3")
        || driverName.equalsIgnoreCase("Dranotia Universal v2 PostScript 3 Emulation")) {
      return queueName + " - PostScript 3 Emulation";
    } else if ("Microsoft IPP Class Driver".equalsIgnoreCase(driverName)) {
      return queueName + " - IPP";
    }
    return queueName + " - " + driverName;
  }

  @Override
  public String getLCSDriverKey(String driver) {
    // Unmatched names give "NONE". Both PS3 spellings map to "PS", matching ignores case, and a
    // null driver throws.
    String printDriver = "NONE";
    if (driver.equalsIgnoreCase("Dranotia Universal v2 XL")) {
      printDriver = "PCLXL";
    } else if (driver.equalsIgnoreCase("Dranotia Universal v2 PS3")
        || driver.equalsIgnoreCase("Dranotia Universal v2 PostScript 3 Emulation")) {
      printDriver = "PS";
    } else if (driver.equalsIgnoreCase("Dranotia Universal v2")) {
      printDriver = "PCL";
    }
    return printDriver;
  }

  @Override
  public String getDriverNameFromXmlConfiguration(String printDriverName) {
    String driverName;

    // Only the short PS3 name is widened to the long PostScript name; every other value passes
    // through unchanged.
    if (printDriverName.equalsIgnoreCase("Dranotia Universal v2 PS3")) {
      driverName = "Dranotia Universal v2 PostScript 3 Emulation";
    } else {
      driverName = printDriverName;
    }

    return driverName;
  }

  @Override
  public String[] getSystrayRelaunchCmd() {
    // Relaunch and stop differ only in the verb handed to the launcher with the non-sudo user.
    return new String[] {getLaunchUICommand(), NON_SUDO_USER_NAME, "systrayrestart"};
  }

  @Override
  public String[] getSystrayStopCmd() {
    return new String[] {getLaunchUICommand(), NON_SUDO_USER_NAME, "systraykill"};
  }

  @Override
  public boolean isValidUserName(String userName) {
    try {
      // The account lookup goes through JNA first. A Win32Exception falls back to asking the
      // launcher, whose output handleValidateUserOutput scans.
      Advapi32Util.Account account = Advapi32Util.getAccountByName(userName);
      logger.info("{} is valid. FullName is: {}", userName, account.fqn);
      return true;
    } catch (Win32Exception e) {
      String[] validateUserCommand = {OSUtility.getInstance().getLaunchUICommand(), userName, "validateuser"};
      // Boolean.TRUE.equals turns a null result from executeCommand into false.
      return Boolean.TRUE.equals(OSInfo.executeCommand(validateUserCommand, bufferedReader -> handleValidateUserOutput(bufferedReader, userName)));
    }
  }

  @Override
  public String[] getIppAddPrintQueueCommand(String name, String ippUrl) {
    // Each value is escaped and wrapped in single quotes. For example, a name Lab's Queue becomes
    // 'Lab''s Queue' inside the Add-Printer command.
    return new String[] {
        "powershell.exe",
        "-command",
        "Add-Printer -Name '" + escapePowerShellLiteral(name) + "' -IppURL '" + escapePowerShellLiteral(ippUrl) + "'"
    };

  }

  @Override
  public String[] getIppRemovePrintQueueCommand(String queueName) {
    return new String[] {
        "powershell.exe",
        "-command",
        "Remove-Printer -Name '" + escapePowerShellLiteral(queueName) + "'"
    };
  }

  // Doubles single quotes so the value stays inside a single-quoted PowerShell string.
  private static String escapePowerShellLiteral(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  @Override
  public String getCredential(String target) {
    // The launcher prints the credential, and handleFetchCredentialsOutput extracts the password
    // from that output; the result may be null.
    String[] fetchCredentialsCommand = {OSUtility.getInstance().getLaunchUICommand(), NON_SUDO_USER_NAME, "fetchcredentials", target};
    return OSInfo.executeCommand(fetchCredentialsCommand, bufferedReader -> handleFetchCredentialsOutput(bufferedReader, target));
  }

  private boolean handleValidateUserOutput(BufferedReader bufferedReader, String userName) {
    try {
      String line;
      // Substring match, case-sensitive. For example, user1 matches a line "User user1 is Valid".
      // It stops at the first match and returns false at end of stream or on an IOException.
      String lineMatch = String.format("User %s is Valid", userName);
      while ((line = bufferedReader.readLine()) != null) {
        if (line.contains(lineMatch)) {
          return true;
        }
      }
    } catch (IOException e) {
      logger.error("Error reading validate user output", e);
    }
    return false;
  }

  private String handleFetchCredentialsOutput(BufferedReader bufferedReader, String target) {
    String password = null;
    try {
      String line;
      while ((line = bufferedReader.readLine()) != null) {
        // The checks run in order: target line, then Username, then Password. A password line
        // gives the text after its first colon, leading space included, so "Password: abc" yields
        // " abc". A later Password line overwrites an earlier one, and null is returned if none
        // appears.
        if (line.contains("cred target: " + target)) {
          logger.info("Searching Credential for target {}", target);
        } else if (line.contains("Username:")) {
          logger.info( "Credential found for {}", line);
        } else if (line.contains("Password:")) {
          password = line.substring(line.indexOf(":") + 1);
        }
      }
    } catch (IOException e) {
      logger.error("Error reading credentials for "+target, e);
    }
    return password;
  }

  @Override
  public String[] getInstallAgentLaunchCommand() {
    String cmd = getUpdaterLocation()+File.separator+APP_LAUNCHER;
    // Run through cmd.exe /c, with the launcher path converted to backslashes.
    return new String[] {"cmd.exe", "/c", cmd.replace("/","\\"), NON_SUDO_USER_NAME, "installAgent"};
  }

  @Override
  public String getInstallAgentLaunchLocation(){
    String location=getUpdaterLocation();
    location=location.replace("/","\\");
    return   location;
  }

  @Override
  public void copyInstallAgent() {
    // Jars are copied before the launcher; both go from the binary location to the updater
    // location.
    String source = getBinaryLocation();
    String dest = getUpdaterLocation();
    copyFiles(source, dest, "lpmc-install-agent-", ".jar");
    copyAppLauncher();
  }

  public void copyFiles(String source, String dest, String filePrefix, String fileSuffix) {
    File sourceDir = new File(source);
    File destDir = new File(dest);
    // The mkdirs result is ignored. Each matching file, e.g. lpmc-install-agent-1.2.jar, is copied
    // on its own, so one failure is logged and the rest still copy.
    destDir.mkdirs();

    File[] files = sourceDir.listFiles((dir, name) -> name.startsWith(filePrefix) && name.endsWith(fileSuffix));
    if (files != null) {
      for (File file : files) {
        try {
          FileUtils.copyFileToDirectory(file, destDir);
        } catch (IOException e) {
          logger.error("Failed to copy " + file.getName(), e);
        }
      }
    }
  }

  public void copyAppLauncher() {
    // Paths come from OSUtility.getInstance() rather than this object. The launcher is copied file
    // to file, replacing any existing copy.
    File sourceDir = new File(OSUtility.getInstance().getBinaryLocation()+File.separator+APP_LAUNCHER);
    File destDir = new File(OSUtility.getInstance().getUpdaterLocation()+File.separator+APP_LAUNCHER);
    try {
      FileUtils.copyFile(sourceDir, destDir);
    } catch (IOException e) {
      logger.error("Failed to copy ", e);
    }
  }

  @Override
  public String getPreviousUpdaterLocation(){
    // A fixed legacy path, not derived from the environment.
    return "C:\\ProgramData\\LPMCUpdate";
  }

  @Override
  public List<String> getOldLocation(){
    // List.of gives an immutable single-element list.
    return List.of(getPreviousUpdaterLocation());
  }

  @Override
  public void cleanupInstallAgent() {
    // Deletes only jars matching the prefix and suffix used by copyInstallAgent; the copied
    // launcher stays. A failed delete is logged and the loop continues.
    File updateServiceDir = new File(OSUtility.getInstance().getUpdaterLocation());
    if (updateServiceDir.exists() && updateServiceDir.isDirectory()) {
      File[] files = updateServiceDir.listFiles((dir, name) -> name.startsWith("lpmc-install-agent-") && name.endsWith(".jar"));
      if (files == null) {
        return;
      }
      for (File file : files) {
        try {
          FileUtils.delete(file);
        } catch (IOException e) {
          logger.error("Failed to delete install agent", e);
        }
      }
    }
  }

}
