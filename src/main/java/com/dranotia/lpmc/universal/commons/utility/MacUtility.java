/*
 * macOS version of the OS-specific utility, with binaries under /Library and data, jobs, logs,
 * certs and config under /var. It keeps one mutable driver name, which starts as Unknown.
 * getDriver refreshes it from version.txt when that file exists, and setDriver can overwrite it.
 * Queue names, the helper's colour argument and LCS keys are all derived by testing the driver
 * name for the substrings Color and Mono. The processor name comes from sysctl through
 * OSInfo.executeCommand. It also supplies the launchctl command for the install agent and the
 * legacy update paths.
 */
package com.dranotia.lpmc.universal.commons.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MacUtility extends OSUtility 
{
    private final Logger logger = LoggerFactory.getLogger(MacUtility.class);
    /**
     * If version.txt is missing, getDriver returns whatever this last held, either Unknown or a
     * setDriver value.
     */
    private String driver;

    public MacUtility()
    {
        driver = Constants.DRIVER_UNKNOWN;
    }

    @Override
    public boolean isLpmcPresent()
    {
        // No way to know on mac but if this is being run it is...
        return true;
    }

    @Override
    public String getBinaryLocation()
    {
        return "/Library/Dranotia/PrintManagementClient";
    }

    @Override
    public String getDataLocation()
    {
        return "/var/Dranotia/PrintManagementClient";
    }

    @Override
    public String getUpdaterLocation()
    {
        return getDataLocation() + "/UpdateService";
    }

    @Override
    public String getLogFilesLocation()
    {
        return getDataLocation() + "/Logs";
    }

    @Override
    public String getConfigPath()
    {
        // Gives /var/Dranotia/PrintManagementClient/ with a trailing separator, unlike the other
        // derived paths.
        return getDataLocation() + File.separator;
    }

    @Override
    public String getVersionFilePath()
    {
        return getBinaryLocation();
    }

    @Override
    public String getRealJobPath() 
    {
        return  getDataLocation() + "/Jobs";
    }

    @Override
    public String getUserTrustCertsLocation() 
    {
        return getDataLocation() + "/TrustCerts";
    }

    @Override
    public String[] getLaunchCreatePrintQueueCommand(final String printQueueName, final String portName,
        final Integer port, final String driver)
    {
        String executable = getBinaryLocation() + File.separator + Constants.LPMC_PRINT_QUEUE_HELPER_SH_FILE_NAME;
        String command;
        if (driver != null && !driver.equalsIgnoreCase("Unknown"))
        {
            // Only "color" is tested, so any other known name, e.g. "Dranotia Universal Mono",
            // sends Mono. Arguments are split on single spaces, so the queue name must contain
            // none.
            String driverKey = driver.toLowerCase().contains(Constants.COLOR.toLowerCase()) ? Constants.COLOR : Constants.MONO;
            command = String.format("%s create-print-queue %s %d %s", executable, printQueueName, port, driverKey);
        }
        else 
        {
            command = String.format("%s create-print-queue %s %d", executable, printQueueName, port);
        }
        return command.split(" ");
    }

    @Override
    public String getDriver() 
    {
        String drivers = getBinaryLocation() + "/version.txt";
        File driversFile = new File(drivers);
        if(driversFile.exists()) 
        {
            // An existing file with no UPD line resets the driver to Unknown, discarding any
            // earlier setDriver value.
            driver = getDriverFromVersionFile(driversFile);
        }

        return driver;
    }

    private String getDriverFromVersionFile(File driversFile) 
    {
        String driverName = Constants.DRIVER_UNKNOWN;
        try(BufferedReader reader = new BufferedReader(new FileReader(driversFile))) 
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                // The first line containing "UPD" (case-sensitive) decides. For example "UPD
                // Color" gives MAC_DRIVER_COLOR, and any other UPD line gives MAC_DRIVER_MONO.
                if(line.contains("UPD")) 
                {
                    driverName = line.toLowerCase().contains(Constants.COLOR.toLowerCase()) ? Constants.MAC_DRIVER_COLOR : Constants.MAC_DRIVER_MONO;
                    break;
                }
            }
        }
        catch (IOException e) 
        {
            // The loop breaks right after setting a name, so a read error returns Unknown.
            logger.error("Failed to read version.txt", e);
        }

        return driverName;
    }

    @Override
    public void setDriver(String driverName)  
    {
        driver = driverName;
    }

    @Override
    public String getProcessor()
    {
        // The -n flag makes sysctl print only the value, without the key.
        String[] launchCmd = {"sysctl", "-n", "machdep.cpu.brand_string"};
        String processor = OSInfo.executeCommand(launchCmd, inputStream -> 
        {
            String s = null;
            try 
            {
                String tmp;
                // Keeps the last line read. The result is null when there is no output, and also
                // when executeCommand cannot start sysctl.
                while (null != (tmp = inputStream.readLine()))
                {
                    s = tmp;
                }
            }
            catch (IOException e)
            {
                logger.error("Error:", e);
            }
            return s;
        });
        logger.info("[getProcessor] from script returned processor: {}", processor);

        return processor;
    }

    @Override
    public String getProgramPath(String program) 
    {
        // TODO: Implement this, but not sure if it is needed at all
        return null;
    }

    @Override
    public String getDefaultQueueName(Constants.ClientMode clientMode, final String driverName)
    {
        // Each mode picks its base name, and getQueueName adds the driver suffix, so a null
        // driverName throws here.
        String queueName = switch (clientMode)
        {
            case CLOUD -> getQueueName(driverName, Constants.CLOUD_PRINT_MANAGEMENT);
            case HYBRID -> getQueueName(driverName, Constants.HYBRID_PRINT_MANAGEMENT);
            case DIRECT -> getQueueName(driverName, Constants.DIRECT_PRINT_MANAGEMENT);
        };
        
        return queueName;
    }

    /**
     * Color is tested before Mono, both case-insensitively, so "Dranotia Universal Color" in cloud
     * mode gives "Cloud_Print_Management-Color". Any other name is appended unchanged. driverName
     * must be non-null.
     */
    private String getQueueName(final String driverName, final String managementType)
    {
        if (driverName.toLowerCase().contains(Constants.COLOR.toLowerCase())) 
        {
            return managementType + "-" + Constants.COLOR;
        }
        else if (driverName.toLowerCase().contains(Constants.MONO.toLowerCase())) 
        {
            return managementType + "-" + Constants.MONO;
        }
        else 
        {
            return managementType + "-" + driverName;
        }
    }

    @Override
    public String getLCSDriverKey(String driver)
    {
        String result = "NONE";
        // Mono is tested before Color, the reverse of getQueueName, so a name containing both
        // gives PS_MONO. "Dranotia Universal Color" gives PS and "Unknown" gives NONE. The driver
        // must be non-null.
        if (driver.toLowerCase().contains(Constants.MONO.toLowerCase()))
        {
            result = "PS_MONO";
        }
        else if (driver.toLowerCase().contains(Constants.COLOR.toLowerCase()))
        {
            result = "PS";
        }
        return result;
    }

    @Override
    public String getDriverNameFromXmlConfiguration(String printDriverName)
    {
        // Any name without "color", including "Unknown", maps to the Mono driver. The name must be
        // non-null.
        return printDriverName.toLowerCase().contains(Constants.COLOR.toLowerCase()) ? Constants.MAC_DRIVER_COLOR : Constants.MAC_DRIVER_MONO;
    }

    @Override
    public String[] getSystrayRelaunchCmd()
    {
        throw new UnsupportedOperationException("Unimplemented method 'getSystrayRelaunchCmd'");    
    }

    @Override
    public String[] getSystrayStopCmd() 
    {
        // Run through sh -c so the shell splits the script path from the stop argument.
        return new String[]{"sh", "-c", getBinaryLocation() + "/.lpmc-systemtray-app.sh stop"};
    }

    @Override
    public boolean isValidUserName(String username) 
    {
        // TODO: Anything even remotely interesting to do here?
        return true;
    }

    @Override
    public String[] getInstallAgentLaunchCommand() 
    {
        String servicePath = "/Library/LaunchDaemons/";
        // launchctl load with -w loads the daemon plist and marks it enabled.
        return new String[] {"launchctl", "load", "-w", servicePath + "com.dranotia.lpmc.installagent.plist"};
    }

    @Override
    public String getInstallAgentLaunchLocation() 
    {
        return OSUtility.getInstance().getUpdaterLocation() + "/lpmc-install-agent/";
    }

    @Override
    public String getPreviousUpdaterLocation()
    {
        // The same path is also the last entry of getOldLocation.
        return "/var/LPMCUpdate";
    }

    @Override
    public List<String> getOldLocation() 
    {
        // An immutable list of three legacy directories, in this fixed order.
        return List.of("/var/tmp/LPMC/", "/var/tmp/LPMCUpdate", "/var/LPMCUpdate");
    }
}
