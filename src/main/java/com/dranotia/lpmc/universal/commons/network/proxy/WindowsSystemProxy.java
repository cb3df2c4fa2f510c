/*
 * Finds the Windows proxy setting by trying the WebproxySettings system property, then the
 * HTTPS_PROXY environment variable, and, only when both are absent, launching a proxy agent
 * process and parsing its output. Any value found is passed to the inherited parseProxyString
 * before being returned, and null means no proxy was found. One instance is created on first use
 * and then reused.
 */
package com.dranotia.lpmc.universal.commons.network.proxy;

import com.dranotia.lpmc.universal.commons.utility.OSInfo;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsSystemProxy extends SystemProxy {
    private static final Logger LOGGER = LoggerFactory.getLogger(WindowsSystemProxy.class);

    private static WindowsSystemProxy instance = null;

    public static WindowsSystemProxy getInstance() {
        if (null == instance) {
            instance = new WindowsSystemProxy();
        }
        return instance;
    }

    private WindowsSystemProxy() {
    }

    @Override
    public String getProxyFromEnvironment() throws RuntimeException {
        // The environment variable is only the default, so a set property wins even when it is
        // empty.
        String proxy = System.getProperty("WebproxySettings", System.getenv("HTTPS_PROXY"));
        if (proxy == null) {
            try {
                // A failure to run the agent is logged and treated as no proxy.
                proxy = getProxySettings();
            } catch (Exception e) {
                LOGGER.error("Error in [getProxyFromEnvironment]", e);
            }
        }
        if (proxy != null) {
            parseProxyString(proxy);
            return proxy;
        }
        return null;
    }

    // Launches the proxy agent to read the system proxy settings
    private String getProxySettings() {
        // currentUser is inherited from SystemProxy; handleGetProxyResponse turns the agent's
        // output into the result.
        String username = currentUser;
        String[] launchCmd = getProxyAgentLaunchCommand(username);

        return OSInfo.executeCommandWithEnv(launchCmd, getEnvironmentVariables(), this::handleGetProxyResponse);
    }

  /**
   * PROXY_AGENT_LAUNCHER_PATH, when set, replaces the launcher from OSUtility; the user name and
   * the "proxyagent" argument follow in both cases.
   */
  private String[] getProxyAgentLaunchCommand(String currentUser) {
    String proxyAgentLauncherPath = System.getenv("PROXY_AGENT_LAUNCHER_PATH");

    String[] proxyAgentLaunchCommand;
    if (proxyAgentLauncherPath != null) {
      proxyAgentLaunchCommand = new String[] {proxyAgentLauncherPath, currentUser, "proxyagent"};
    } else {
      proxyAgentLaunchCommand =
          new String[] {
            OSUtility.getInstance().getLaunchUICommand(), currentUser, "proxyagent"
          };
    }

    return proxyAgentLaunchCommand;
  }

  private String[] getEnvironmentVariables() {
    String proxyAgentPath = System.getenv("PROXY_AGENT_PATH");
    // Each entry has the form NAME=value
    String[] environmentVariables = new String[2];

    // JAVA_PATH is derived from the folder holding the agent: PROXY_AGENT_PATH C:\app\agent.jar
    // gives JAVA_PATH C:\app/jre/bin/java.exe.
    if (proxyAgentPath != null) {
      environmentVariables[0] =
          "JAVA_PATH="
              + Path.of(proxyAgentPath).getParent().toAbsolutePath()
              + "/jre/bin/java.exe";
      environmentVariables[1] = "PROXY_AGENT_PATH=" + proxyAgentPath;
    } else {
      environmentVariables[0] =
          "JAVA_PATH=" + OSUtility.getInstance().getJavaPath();
      environmentVariables[1] =
          "PROXY_AGENT_PATH=" + OSUtility.getInstance().getProxyAgentPath();
    }

    return environmentVariables;
  }

    private String handleGetProxyResponse(BufferedReader bufferedReader) {
        String retVal = null;
        try {
            String line;
            while (null != (line = bufferedReader.readLine())) {
                LOGGER.debug("ProxyAgent output: {}", line);
                if (line.startsWith("ProxyServer:")) {
                    String[] proxy = line.split(":");

                    if (proxy.length == 2) {
                        retVal = String.format("http://%s", proxy[1]);
                    } else if (proxy.length == 3) {
                        retVal = String.format("http://%s:%s", proxy[1], proxy[2]);
                    }
                } else if (line.startsWith("AutoConfigURL:")) {
                    retVal = line.split("AutoConfigURL:")[1];
                }
            }
        } catch (IOException e) {
            LOGGER.error("Error in handleGetProxyResponse ", e);
        }
        return retVal;
    }
}
