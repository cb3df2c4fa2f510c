/*
 * Finds the processes of an installer package by running a platform PID-listing command, and can
 * kill each of them. Both lookup and terminate go through getPackageShortName, so only the first
 * 25 characters of the package name are matched. Each command runs in a new OS process that is
 * destroyed afterwards.
 */
package com.dranotia.lpmc.install.agent.rollback;

import com.dranotia.lpmc.install.agent.util.OSCommandFactory;
import com.dranotia.lpmc.install.agent.util.WindowsCommandFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface InstallerProcessControl {
    Logger LOGGER = LoggerFactory.getLogger(InstallerProcessControl.class);

    /**
     * Names of this length or longer are cut to it, so a 30-character name keeps characters 0 to
     * 24.
     */
    int INSTALLER_PKG_LENGTH = 25;

    boolean isProcessRunning(String packageName);

    /**
     * Reads every output line of the command. On Windows each line is reduced to its first number
     * and lines without one are dropped; on other platforms each line is kept after trimming. An
     * IOException is logged, and whatever was collected so far is returned, possibly an empty
     * list.
     */
    default List<String> getPIDs(String packageName) {
        LOGGER.info("getPIDS:begin");
        List<String> pids = new ArrayList<>();
        String[] command = OSCommandFactory.getInstance().getPidsCommand(getPackageShortName(packageName));
        String line;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                while ((line = reader.readLine()) != null) {
                    if(OSCommandFactory.getInstance() instanceof WindowsCommandFactory) {
                        line = findFirstInteger(line);
                    }
                    if (line != null) {
                        pids.add(line.trim());
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.error("Failed to execute Command", e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        LOGGER.debug("getPIDS:: {}", pids);
        return pids;
    }

    default String getPackageShortName(String installerPackageName) {
        LOGGER.info("packageShortname:{}", installerPackageName);
        if (installerPackageName.length() >= INSTALLER_PKG_LENGTH) {
            return installerPackageName.substring(0, INSTALLER_PKG_LENGTH);
        }
        return installerPackageName;
    }

    /**
     * The pattern needs a space between the optional minus and the digits, so the match keeps that
     * leading space, for example " 1234" from "x 1234 y"; this is why getPIDs trims it. No match
     * returns null.
     */
    default String findFirstInteger(String line) {
        Pattern integerPattern = Pattern.compile("-? \\d+");
        Matcher matcher = integerPattern.matcher(line);
        String firstInteger = null;
        if (matcher.find()) {
            firstInteger = matcher.group();
        }
        return firstInteger;
    }

    /**
     * Sends the platform's terminate command once for each PID found and drains its output into
     * the debug log. A failure on one PID is logged and the loop moves on to the next.
     */
    default void terminate(String installPackage) {
        LOGGER.info("Terminating {}", installPackage);
        List<String> pids = getPIDs(installPackage);
        for (String pid : pids) {
            String[] command = OSCommandFactory.getInstance().getTerminateCommand(pid);
            String line;
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(command);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    while ((line = reader.readLine()) != null) {
                        LOGGER.debug(line);
                    }
                }
            } catch (IOException e) {
                LOGGER.error("Exception during terminating install package", e);
            } finally {
                if (process != null) {
                    process.destroy();
                }
            }
        }
    }
}
