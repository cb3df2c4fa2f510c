/*
 * Linux version of the OS-specific utility, built on fixed paths under /usr/share, /var and /etc.
 * It checks whether the package is installed through dpkg and reads the OS version from
 * /etc/os-release. Both checks pass a reader lambda to OSInfo.executeCommand, which scans the
 * command's stdout line by line. The print queue, systray stop and install agent methods return
 * command arrays for the caller to run. Driver, LCS key and old-location methods return fixed
 * values, so no state is kept between calls.
 */
package com.dranotia.lpmc.universal.commons.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxUtility extends OSUtility 
{
    private final Logger logger = LoggerFactory.getLogger(LinuxUtility.class);

    @Override
    public boolean isLpmcPresent()
    {
        // Asks dpkg whether the lpmc package is installed.
        String[] cmd = {"dpkg", "-s", "lpmc"};
        // executeCommand returns null when the process cannot be started, and Boolean.TRUE.equals
        // turns that into false. The lambda stops at the first line containing "ok installed", as
        // in dpkg's "Status: install ok installed".
        return Boolean.TRUE.equals(OSInfo.executeCommand(cmd, inputStream -> 
        {
            String s;
            try 
            {
                while (null != (s=inputStream.readLine()))
                {
                    if (s.contains("ok installed"))
                    {
                        return true;
                    }
                }
            }
            catch (IOException e)
            {
                // A read failure is logged and the lambda falls through to false.
                logger.error("", e);
            }
            return false;
        }));
    }

    @Override
    public String getBinaryLocation()
    {
        return "/usr/share/Dranotia/PrintManagementClient";
    }

    @Override
    public String getDataLocation()
    {
        return "/var/Dranotia/PrintManagementClient";
    }

    @Override
    public String getUpdaterLocation()
    {
        return "/var/Dranotia/PrintManagementClient/UpdateService";
    }

    @Override
    public String getLogFilesLocation()
    {
        // Gives /var/Dranotia/PrintManagementClient/Logs.
        return getDataLocation() + "/Logs";
    }

    @Override
    public String getConfigPath()
    {
        return "/etc/Dranotia/PrintManagementClient/";
    }

    @Override
    public String getVersionFilePath()
    {
        // The version file path is the binary directory itself, not a file inside it.
        return getBinaryLocation();
    }

    @Override
    public String getRealJobPath() 
    {
        return "/var/Dranotia/PrintManagementClient/Jobs";
    }

    @Override
    public String getUserTrustCertsLocation() 
    {
        return "/var/Dranotia/PrintManagementClient/TrustCerts";
    }

    @Override
    public String getDriver()
    {
        return Constants.LINUX_DRIVER;
    }

    @Override
    public String[] getLaunchCreatePrintQueueCommand(final String printQueueName, final String portName, final Integer port,
        final String driver) 
    {
        String executable = getBinaryLocation() + File.separator + Constants.LPMC_PRINT_QUEUE_HELPER_SH_FILE_NAME;
        String command;
        // Any driver other than null or "Unknown" in any case adds Color, with no Mono case, so
        // every known Linux driver builds a colour queue.
        if (driver != null && !driver.equalsIgnoreCase("Unknown"))
        {
            command = String.format("%s create-print-queue %s %d %s", executable, printQueueName, port, Constants.COLOR);
        }
        else 
        {
            command = String.format("%s create-print-queue %s %d", executable, printQueueName, port);
        }
        // For example, queue Cloud_Print_Management on port 9100 gives
        // [/usr/share/Dranotia/PrintManagementClient/.lpmc-print-queue-helper.sh,
        // create-print-queue, Cloud_Print_Management, 9100, Color].
        return command.split(" ");
    }

    @Override
    public void setDriver(String driverName)
    {
        // TODO: Implement this, but not sure if it is needed at all
    }

    @Override
    public String getProgramPath(String program)
    {
        // TODO: Implement this, but not sure if it is needed at all
        return null;
    }

    @Override
    public String getDefaultQueueName(Constants.ClientMode clientMode, String driverName)
    {
        // Exhaustive switch over ClientMode, so each mode gets its fixed queue name with no driver
        // suffix.
        return switch (clientMode)
        {
            case CLOUD -> Constants.CLOUD_PRINT_MANAGEMENT;
            case HYBRID -> Constants.HYBRID_PRINT_MANAGEMENT;
            case DIRECT -> Constants.DIRECT_PRINT_MANAGEMENT;
        };     
    }

    @Override
    public String getLCSDriverKey(String driver)
    {
        return "NONE";
    }

    @Override
    public String getDriverNameFromXmlConfiguration(String printDriverName) {
        // The argument is not read, and every configured name maps to the single Linux driver.
        return Constants.LINUX_DRIVER;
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
    public String getOSVersion()
    {
        String[] cmd = {"cat", "/etc/os-release"};
        String version = OSInfo.executeCommand(cmd, inputStream -> 
        {
            String s;
            try 
            {
                while (null != (s=inputStream.readLine()))
                {
                    // Only the first VERSION= line counts. split("=")[1] keeps only the text
                    // between the first and second '=', then quotes are stripped and everything
                    // after the first space is dropped.
                    if (s.startsWith("VERSION="))
                    {
                        // VERSION="16.04.7 LTS (Xenial Xerus)"
                        // We only care about 16.04.7
                    	return s.split("=")[1].replace("\"", "").split(" ")[0];
                    }
                }
            }
            catch (IOException e)
            {
                logger.error("Error reading version from /etc/os-release", e);
            }
            // If no VERSION= line is found, or reading fails, the JVM's lowercased os.version
            // property is used. If the command cannot start at all, executeCommand returns null
            // and so does this method.
            return OSInfo.OSVersion();
        });
        return version ;
    }

    @Override
    public boolean isValidUserName(String username) 
    {
        // TODO: Maybe test the cmd users format?
        return true;
    }

	@Override
	public String[] getInstallAgentLaunchCommand() 
	{
		String cmd = "lpmc-install-agent.service";
		// Asks systemd to start the install agent unit, and the call gives no path to run.
		return new String[] {"systemctl", "start", cmd};
	}

	@Override
	public String getInstallAgentLaunchLocation() 
	{
		// Resolved through OSUtility.getInstance() rather than this object. The result ends with a
		// slash.
		return OSUtility.getInstance().getUpdaterLocation() + "/lpmc-install-agent/";
	}

	@Override
	public void cleanupOldLocation() {
		// No old update location on Linux
	}

	@Override
	public List<String> getOldLocation() 
	{
		// No old update location on Linux
		return List.of();
	}

	@Override
	public void copyUpdateStateFromOldLocation() {
		// No old update location on Linux
	}
}
