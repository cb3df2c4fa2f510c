package com.dranotia.lpmc.service.queuemanagement;

import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.models.configuration.json.PrintSettings;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.stereotype.Service;

/**
 * Service implementation for managing print queues.
 * <p>
 * This class is responsible for creating and deleting print queues based on the configuration settings.
 * It relies on the {@link LpmcConfiguration} and {@link PrintQueueUtils} classes to manage the print queue lifecycle.
 * The service handles cloud, hybrid, and direct print queues independently.
 * </p>
 */

@Service
@ConditionalOnMissingBean(IppPrintQueueManager.class)
public class PrintQueueManager implements QueueManager {

    // Logger for logging events and errors
    private static final Logger LOGGER = LogManager.getLogger(PrintQueueManager.class);

    // Injected configuration for the LPMC settings
    private final LpmcConfiguration configuration;

    // Utility class for managing print queue operations
    private final PrintQueueUtils printQueueUtils;

    // Constants representing the names for different types of print queue ports
    private static final String LPMC_CLOUD_PORT_NAME = "LPMCCloudPort";  // Port name for cloud print queues
    /**
     * Each queue type gets its own port name, and the name is passed to both creation and
     * deletion.
     */
    private static final String LPMC_HYBRID_PORT_NAME = "LPMCHybridPort";  // Port name for hybrid print queues
    private static final String LPMC_DIRECT_PORT_NAME = "LPMCDirectPort";  // Port name for direct print queues

    /**
     * These names are handed to create and delete as extra ports to remove. Only cloud and hybrid
     * have one, so the direct queue passes Optional.empty().
     */
    private static final String OLD_LPMC_CLOUD_PORT_NAME = "LPM Server Port";  // Old port name for cloud print queues
    private static final String OLD_LPMC_HYBRID_PORT_NAME = "LPM Serverless Port";  // Old port name for hybrid print queues

    /**
     * Constructor for dependency injection of {@link LpmcConfiguration} and {@link PrintQueueUtils}.
     * Ensures the necessary configuration and utilities are available for managing print queues.
     *
     * @param configuration   The configuration object  to manage print settings.
     * @param printQueueUtils The utility class for print queue operations.
     */
    public PrintQueueManager(final LpmcConfiguration configuration, final PrintQueueUtils printQueueUtils) {
        // Both dependencies are injected by Spring. This bean exists only when no
        // IppPrintQueueManager bean is present.
        this.configuration = configuration;
        this.printQueueUtils = printQueueUtils;
    }

    /**
     * Creates the print queues based on the configuration.
     * This method handles the creation of cloud, hybrid, and direct print queues.
     */
    @Override
    public void createPrintQueues() {
        // Check and create cloud print queue if configuration exists
        if (configuration.getCloudPrintSettings() != null) {
            // The creation call returns void, so this method cannot wait for or observe the
            // outcome. Failures appear only in the utility's logs.
            LOGGER.info("create CloudPrint Queues");

            // Retrieve PrintSettings for cloud print queue
            PrintSettings printSettings = getPrintSettings(configuration.getCloudPrintSettings().getQueueName(), configuration.getCloudPrintSettings().getLoopbackPort(), LPMC_CLOUD_PORT_NAME);
            // Create and configure the cloud print queue, with the old port name if it exists
            printQueueUtils.createAndConfigurePrintQueueAsync(configuration, printSettings, Optional.of(OLD_LPMC_CLOUD_PORT_NAME));
        }

        // Check and create hybrid print queue if configuration exists
        if (configuration.getHybridPrintSettings() != null) {
            LOGGER.info("create HybridPrint Queues");

            // Retrieve PrintSettings for hybrid print queue
            PrintSettings printSettings = getPrintSettings(configuration.getHybridPrintSettings().getQueueName(), configuration.getHybridPrintSettings().getLoopbackPort(), LPMC_HYBRID_PORT_NAME);
            // Create and configure the hybrid print queue, with the old port name if it exists
            printQueueUtils.createAndConfigurePrintQueueAsync(configuration, printSettings, Optional.of(OLD_LPMC_HYBRID_PORT_NAME));
        }

        // Check and create direct print queue if configuration exists
        if (configuration.getDirectPrintSettings() != null) {
            LOGGER.info("create DirectPrint Queues");

            // Retrieve PrintSettings for direct print queue
            PrintSettings printSettings = getPrintSettings(configuration.getDirectPrintSettings().getQueueName(), configuration.getDirectPrintSettings().getLoopbackPort(), LPMC_DIRECT_PORT_NAME);
            // Create and configure the direct print queue, without any old port name
            printQueueUtils.createAndConfigurePrintQueueAsync(configuration, printSettings, Optional.empty());
        }
    }

    /**
     * Deletes the print queues based on the configuration.
     * This method handles the deletion of cloud, hybrid, and direct print queues asynchronously.
     */
    @Override
    public void deletePrintQueues() {
        // List to hold the completable futures of asynchronous print queue deletions
        List<CompletableFuture<String>> completableFuturesList = new ArrayList<>();

        // Check and delete direct print queue if configuration exists
        if (configuration.getDirectPrintSettings() != null) {
            LOGGER.info("Delete DirectPrint Queues");

            // Retrieve PrintSettings for direct print queue
            PrintSettings printSettings = getPrintSettings(configuration.getDirectPrintSettings().getQueueName(), configuration.getDirectPrintSettings().getLoopbackPort(), LPMC_DIRECT_PORT_NAME);
            // Delete the direct print queue and add the future to the list
            CompletableFuture<String> response = printQueueUtils.deletePrintQueueAsync(configuration, printSettings, Optional.empty());
            // Each deletion future is collected so that all of them can be awaited together below.
            completableFuturesList.add(response);
        }

        // Check and delete cloud print queue if configuration exists
        if (configuration.getCloudPrintSettings() != null) {
            LOGGER.info("Delete CloudPrint Queues");

            // Retrieve PrintSettings for cloud print queue
            PrintSettings printSettings = getPrintSettings(configuration.getCloudPrintSettings().getQueueName(), configuration.getCloudPrintSettings().getLoopbackPort(), LPMC_CLOUD_PORT_NAME);
            // Delete the cloud print queue and add the future to the list
            CompletableFuture<String> response = printQueueUtils.deletePrintQueueAsync(configuration, printSettings, Optional.of(OLD_LPMC_CLOUD_PORT_NAME));
            completableFuturesList.add(response);
        }

        // Check and delete hybrid print queue if configuration exists
        if (configuration.getHybridPrintSettings() != null) {
            LOGGER.info("Delete HybridPrint Queues");

            // Retrieve PrintSettings for hybrid print queue
            PrintSettings printSettings = getPrintSettings(configuration.getHybridPrintSettings().getQueueName(), configuration.getHybridPrintSettings().getLoopbackPort(), LPMC_HYBRID_PORT_NAME);
            // Delete the hybrid print queue and add the future to the list
            CompletableFuture<String> response = printQueueUtils.deletePrintQueueAsync(configuration, printSettings, Optional.of(OLD_LPMC_HYBRID_PORT_NAME));
            completableFuturesList.add(response);
        }

        // Combine all asynchronous deletion tasks and wait for them to complete
        CompletableFuture<Void> completableFutureCombined = CompletableFuture.allOf(completableFuturesList.toArray(new CompletableFuture[0]));
        // With no settings configured the list is empty: allOf is already complete and join
        // returns at once. If any future fails, join rethrows it as a CompletionException.
        completableFutureCombined.join(); // Wait for all tasks to complete
    }

    /**
     * Deletes print queues from an old configuration if they exist.
     *
     * This method checks if an old print queue configuration file exists at the path
     * specified by `OSUtility.getInstance().getOldConfigurationPath()`. If the file exists,
     * it reads the old configuration, deletes associated print queues asynchronously,
     * and waits for their completion. Afterwards, the old configuration
     * file is also removed from the file system.
     *
     */
    public void deleteOldPrintQueues() {
        // List to hold the completable futures of asynchronous print queue deletions
        List<CompletableFuture<String>> completableFuturesList = new ArrayList<>();

        // Check if the old configuration file exists
        File oldConfigFile = new File(OSUtility.getInstance().getOldConfigurationPath());
        // If there is no old configuration file, nothing is deleted and nothing is logged.
        if (oldConfigFile.exists()) {
            LOGGER.debug("Old Configuration file found");

            // Load the old configuration using the LpmcConfiguration builder
            LpmcConfiguration oldConfiguration = LpmcConfiguration.build(oldConfigFile);

            // Check if there are any direct print settings in the old configuration
            if (oldConfiguration.getDirectPrintSettings() != null) {
                LOGGER.info("Delete Old DirectPrint Queues");

                // Retrieve the list of PrintSettings from the old configuration
                List<PrintSettings> printSettingsList = oldConfiguration.getDirectPrintSettings().getPrintSettings();

                // Iterate over each PrintSettings and delete the corresponding print queues asynchronously
                for (PrintSettings printSettings : printSettingsList) {
                    // The old configuration is passed, not the current one, so the Windows driver
                    // check uses the old driver name. Each stored PrintSettings is used as read,
                    // without going through getPrintSettings.
                    CompletableFuture<String> response = printQueueUtils.deletePrintQueueAsync(oldConfiguration, printSettings, Optional.empty());
                    completableFuturesList.add(response);
                }

                // Combine all asynchronous deletion tasks and wait for them to complete
                CompletableFuture<Void> completableFutureCombined = CompletableFuture.allOf(completableFuturesList.toArray(new CompletableFuture[completableFuturesList.size()]));
                // The list only ever gets entries in this branch, so waiting here covers every
                // deletion started.
                completableFutureCombined.join(); // Wait for all tasks to complete
            }

            // After deleting the print queues, delete the old configuration file
            try {
                // This runs even when the old file had no direct settings. If a join above throws,
                // this line is never reached and the file stays for the next call.
                Files.delete(oldConfigFile.toPath());
                LOGGER.debug("Old Configuration file deleted.");
            } catch (IOException e) {
                // Log any error encountered while attempting to delete the old file
                LOGGER.error("Failed to delete old configuration file: {}", e.getMessage());
            }
        }
    }

    /**
     * Retrieves the print settings for the given queue name, loopback port, and loopback port name.
     *
     * @param queueName        The name of the print queue.
     * @param loopbackPort     The loopback port number for communication.
     * @param loopbackPortName The name of the loopback port.
     * @return Configured PrintSettings instance.
     */
    private PrintSettings getPrintSettings(final String queueName, final int loopbackPort, final String loopbackPortName) {
        // A new PrintSettings is built on every call, so no instance is shared between queues.
        PrintSettings printSettings = new PrintSettings();
        printSettings.setQueueName(queueName);
        printSettings.setLoopbackPort(loopbackPort);
        printSettings.setLoopbackPortName(loopbackPortName);
        printSettings.setIpAddress(LOOPBACK_IP_ADDRESS);  // Constant for loopback IP address
        return printSettings;
    }
}
