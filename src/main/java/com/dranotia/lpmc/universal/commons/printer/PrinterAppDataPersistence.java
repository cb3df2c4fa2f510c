package com.dranotia.lpmc.universal.commons.printer;

import com.dranotia.lpmc.universal.commons.utility.OSInfo;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.mse.lpm.domain.api.v3.client.OfflinePrintConfiguration;
import com.dranotia.mse.lpm.domain.api.v3.client.Printer;
import com.dranotia.mse.lpm.domain.api.v3.printassignments.PrintAssignment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lazily created singleton holding the in-memory copy of printers.bin; every change is written
 * back through savePrinterData.
 */
public class PrinterAppDataPersistence {

    /**
     * Must stay declared above printerAppData, because field initializers run in textual order and
     * loadPrinterAppData logs through it.
     */
    private final Logger logger = LoggerFactory.getLogger(PrinterAppDataPersistence.class);

    private static PrinterAppDataPersistence instance = null;
    @Getter
    private PrinterAppData printerAppData = loadPrinterAppData();

    private PrinterAppDataPersistence() {}

    /**
     * Get the singleton instance of PrinterAppDataPersistence
     * @return the singleton instance of PrinterAppDataPersistence
     */
    public static PrinterAppDataPersistence getInstance() {
        if (instance == null) {
            instance = new PrinterAppDataPersistence();
        }
        return instance;
    }

    /**
     * Check if offline print is enabled
     * @return true if offline print is enabled, false otherwise
     */
    public boolean isOfflinePrintEnabled() {
        OfflinePrintConfiguration offlinePrintConfig = this.getOfflinePrintConfiguration();
        return offlinePrintConfig != null && offlinePrintConfig.getOfflinePrintEnabled();
    }

    /**
     * Check if the application is in offline mode
     *
     * @return true if the application is in offline mode, false otherwise
     */
    public boolean isLPMCOffline() {
        return printerAppData.isLPMCOffline();
    }

    /**
     * Set the LPMC offline status
     * @param isLPMCOffline offline status to set
     */
    public void setLPMCOffline(boolean isLPMCOffline) {
        if (printerAppData != null) {
            // Saves and restarts the tray only when the value actually changes, avoiding a
            // needless tray restart.
            if(isLPMCOffline != printerAppData.isLPMCOffline()) {
                printerAppData.setLPMCOffline(isLPMCOffline);
                savePrinterData(printerAppData);
                relaunchSystemTray();
            } else {
                logger.info("No change in LPMC Offline status, already set to {}", isLPMCOffline);
            }
        } else {
            logger.info("OfflinePrintAppData is null, cannot set LPMC Offline status");
        }
    }

    /**
     * Get offline printers by user identity id
     * @param identityId user identity id
     * @return list of printers assigned to the user
     */
    public List<Printer> getPrintersByUser(String identityId) {
        // Always returns a list, empty when there is no assignment or no match.
        List<Printer> userPrinters = new ArrayList<>();
        if (printerAppData == null) {
            printerAppData = loadPrinterAppData();
        }

        if (printerAppData != null) {
            PrintAssignment printAssignment = this.getPrintAssignment();
            if (printAssignment != null && printAssignment.getPrinters() != null) {
                // Keeps printers whose user list contains the identity id, in assignment order.
                printAssignment.getPrinters().stream()
                        .filter(printer -> printer.getUsers().contains(identityId))
                        .forEach(userPrinters::add);
            }
        } else {
            logger.info("OfflinePrintAppData is null, cannot get offline printers by user");
        }

        return userPrinters;
    }

    /**
     * Get printers by local user
     * @param localUser local user name
     * @return list of printers assigned to the local user
     */
    public List<Printer> getPrinterByLocalUser(String localUser) {
        // Translates the local user name to an identity id; returns null, not an empty list, when
        // no map exists.
        Map<String, String> localUserMap = printerAppData.getLocalUserMap();
        return localUserMap == null ? null : this.getPrintersByUser(localUserMap.get(localUser));
    }

    public void reloadPrinterConfigFromFile() {
        printerAppData = loadPrinterAppData();
    }

    /**
     * Save Last Used Printer by User
     * @param localUser local user name
     * @param printer printer to add as last used printer
     *
     */
    public void saveLastUsedPrinterByUser(String localUser, Printer printer) {
        // Printers without an IP address are not remembered.
        if(printer != null && printer.getIpAddress() != null ) {
            printerAppData.addLastUsedPrinter(localUser, printer);
            savePrinterData(printerAppData);
        }else{
            logger.warn("Printer or Printer Address is null, cannot save last used printer for user: {}", localUser);
        }
    }

    /**
     * Reset Last Used Printer by User
     * @param localUser local user name
     */
    public void resetLastUsedPrinterByUser(String localUser) {
        if(printerAppData != null && printerAppData.getLastUsedPrintersByUsers() != null && printerAppData.getLastUsedPrintersByUsers().containsKey(localUser)) {
            printerAppData.getLastUsedPrintersByUsers().remove(localUser);
            savePrinterData(printerAppData);
        }else{
            logger.warn("No last used printers found for user: {}", localUser);
        }
    }

    /**
     * Add user to remember me list
     * @param localUser local user name
     */
    public void addRememberMeUser(String localUser) {
        if (printerAppData != null ) {
            printerAppData.addRememberMeUser(localUser);
            savePrinterData(printerAppData);
            relaunchSystemTray();
        } else {
            logger.warn("PrinterAppData is null, cannot add remember me user: {}", localUser);
        }
    }

    public boolean isRememberMeUser(String localUser) {
        if (printerAppData != null && printerAppData.getRememberMeByUsers() != null) {
            return printerAppData.getRememberMeByUsers().contains(localUser);
        }
        return false;
    }

    /**
     * Remove user from remember me list
     *
     * @param localUser local user name
     */
    public void removeRememberMeUser(String localUser) {
        if (printerAppData != null && printerAppData.getRememberMeByUsers() != null && printerAppData.getRememberMeByUsers().contains(localUser)) {
            printerAppData.getRememberMeByUsers().remove(localUser);
            savePrinterData(printerAppData);
            relaunchSystemTray();
        }else{
            logger.warn("PrinterAppData or remember me users is null, cannot remove user: {}", localUser);
        }
    }

    /**
     * Reset the printer app data
     */
    public void resetPrinterAppData() {
        // Replaces all data, including configuration and user lists, with an empty object.
        printerAppData = new PrinterAppData();
        savePrinterData(printerAppData);
        relaunchSystemTray();
    }


    /**
     * Save Printer Data
     * @param printerAppData printer app data to save
     */
    public void savePrinterData(PrinterAppData printerAppData) {
        // Overwrites the whole file with a full snapshot each time.
        String printersPath = OSUtility.getInstance().getConfigPath() + File.separator + "printers.bin";
        try ( 
                FileOutputStream stream = new FileOutputStream(printersPath);
                ObjectOutputStream outStream = new ObjectOutputStream(stream)
        ) {
            outStream.writeObject(printerAppData);
        } catch (IOException e) {
            // A failed write is only logged, so the caller is not told and the file keeps its
            // previous contents.
            logger.error("Failed to serialize printers");
        }
        // The in-memory copy is replaced even when the write failed, so memory may be ahead of the
        // file.
        this.printerAppData = printerAppData;
    }

    /**
     * Relaunch System Tray
     */
    public void relaunchSystemTray() {
        String commandType = "stop";
        try {
            // Other platforms only stop the tray; Windows uses a restart command instead.
            String[] launchCmd = OSUtility.getInstance().getSystrayStopCmd();
            if (OSInfo.isWindows()) {
                commandType = "restart";
                launchCmd = OSUtility.getInstance().getSystrayRelaunchCmd();
            }

            logger.info("Trying to {} systemTray.", commandType);
            Process process = Runtime.getRuntime().exec(launchCmd);
            // Blocks the caller until the tray command exits.
            int exitCode  = process.waitFor();
            logger.info("System tray {} command execution exit code: {}", commandType, exitCode);
        } catch (InterruptedException | IOException e) {
            logger.error("Problem trying to {} system tray", commandType, e);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Get the offline print configuration
     * @return the offline print configuration
     */
    private OfflinePrintConfiguration getOfflinePrintConfiguration() {
        if (printerAppData == null || printerAppData.getConfiguration() == null) {
            return null;
        }
        return printerAppData.getConfiguration().getOfflinePrintConfig();
    }

    /**
     * Get the print assignment from the configuration
     * @return the print assignment from the configuration
     */
    public PrintAssignment getPrintAssignment() {
        if (printerAppData.getConfiguration() != null) {
            return printerAppData.getConfiguration().getPrintAssignment();
        }
        return null;
    }

    /**
     * Load printer configuration data
     *
     * @return Printer configuration data
     */
    private PrinterAppData loadPrinterAppData() {
        // Stays the fallback when the file is missing or cannot be read.
        PrinterAppData appData = new PrinterAppData();
        // Read printers from serialized file
        String offlinePrintersPath = OSUtility.getInstance().getConfigPath() + File.separator  + "printers.bin";

        try (FileInputStream fileIn = new FileInputStream(offlinePrintersPath);
                ObjectInputStream objIn = new ObjectInputStream(fileIn)
        ) {
            appData = (PrinterAppData) objIn.readObject();
        } catch (FileNotFoundException fne) {
            logger.error("No Printer Config File Found");
        } catch (IOException | ClassNotFoundException e) {
            logger.error("Failed to deserialize Printer Config",e);
        }

        return appData;
    }
}
