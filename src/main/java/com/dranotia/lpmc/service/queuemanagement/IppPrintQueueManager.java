package com.dranotia.lpmc.service.queuemanagement;

import com.dranotia.lpmc.universal.commons.models.configuration.Route;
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

/**
 * Manages the print queues of the IPP driver.
 * <p>
 * Unlike {@link PrintQueueManager}, whose queues print to a raw loopback port, each queue created here is
 * an IPP queue whose URL points at the IPP listener of its route on the loopback address. The LDC file is
 * not applied to these queues; its defaults are served as IPP attributes (see {@link IPPLDCManager}).
 * The bean is created in BeanConfiguration only for the IPP driver, and its presence disables
 * {@link PrintQueueManager}.
 * </p>
 */
public class IppPrintQueueManager implements QueueManager {

    // Logger for logging events and errors
    private static final Logger LOGGER = LogManager.getLogger(IppPrintQueueManager.class);

    // The IPP listener serves HTTPS on the loopback address, at the route's loopback port
    private static final String IPP_URL_FORMAT = "https://%s:%d";

    // Injected configuration for the LPMC settings
    private final LpmcConfiguration configuration;

    // Utility class for managing print queue operations
    private final PrintQueueUtils printQueueUtils;

    /**
     * Constructor for dependency injection of {@link LpmcConfiguration} and {@link PrintQueueUtils}.
     *
     * @param configuration   The configuration object to manage print settings.
     * @param printQueueUtils The utility class for print queue operations.
     */
    public IppPrintQueueManager(final LpmcConfiguration configuration, final PrintQueueUtils printQueueUtils) {
        this.configuration = configuration;
        this.printQueueUtils = printQueueUtils;
    }

    /**
     * Creates the IPP print queues of all configured cloud, hybrid and direct print settings.
     */
    @Override
    public void createPrintQueues() {
        if (configuration.getCloudPrintSettings() != null) {
            LOGGER.info("create CloudPrint IPP Queues");
            createPrintQueue(configuration.getCloudPrintSettings().getQueueName(), configuration.getCloudPrintSettings().getLoopbackPort());
        }

        if (configuration.getHybridPrintSettings() != null) {
            LOGGER.info("create HybridPrint IPP Queues");
            createPrintQueue(configuration.getHybridPrintSettings().getQueueName(), configuration.getHybridPrintSettings().getLoopbackPort());
        }

        if (configuration.getDirectPrintSettings() != null) {
            LOGGER.info("create DirectPrint IPP Queues");
            createPrintQueue(configuration.getDirectPrintSettings().getQueueName(), configuration.getDirectPrintSettings().getLoopbackPort());
        }
    }

    /**
     * Creates the IPP print queue of one route. Called by the route's IPP listener once it is listening.
     *
     * @param route The route whose queue name and loopback port are used.
     */
    public void createPrintQueues(final Route route) {
        LOGGER.info("create IPP Queue for loopback port: {}", route.Source);
        createPrintQueue(route.queueName, route.Source);
    }

    /**
     * Deletes the IPP print queues of all configured cloud, hybrid and direct print settings.
     */
    @Override
    public void deletePrintQueues() {
        if (configuration.getDirectPrintSettings() != null) {
            LOGGER.info("Delete DirectPrint IPP Queues");
            deletePrintQueue(configuration.getDirectPrintSettings().getQueueName());
        }

        if (configuration.getCloudPrintSettings() != null) {
            LOGGER.info("Delete CloudPrint IPP Queues");
            deletePrintQueue(configuration.getCloudPrintSettings().getQueueName());
        }

        if (configuration.getHybridPrintSettings() != null) {
            LOGGER.info("Delete HybridPrint IPP Queues");
            deletePrintQueue(configuration.getHybridPrintSettings().getQueueName());
        }
    }

    /**
     * Deletes the print queues of an old configuration if it exists, then the old configuration file.
     * <p>
     * The queues of the old configuration were created by the previous client, so they are deleted
     * with {@link PrintQueueUtils} like {@link PrintQueueManager#deleteOldPrintQueues()} does.
     * </p>
     */
    public void deleteOldConfig() {
        List<CompletableFuture<String>> completableFuturesList = new ArrayList<>();

        File oldConfigFile = new File(OSUtility.getInstance().getOldConfigurationPath());
        if (oldConfigFile.exists()) {
            LOGGER.debug("Old Configuration file found");

            LpmcConfiguration oldConfiguration = LpmcConfiguration.build(oldConfigFile);

            if (oldConfiguration.getDirectPrintSettings() != null) {
                LOGGER.info("Delete Old DirectPrint Queues");

                for (PrintSettings printSettings : oldConfiguration.getDirectPrintSettings().getPrintSettings()) {
                    completableFuturesList.add(printQueueUtils.deletePrintQueueAsync(oldConfiguration, printSettings, Optional.empty()));
                }

                // Wait for all deletions before the old configuration file is removed
                CompletableFuture.allOf(completableFuturesList.toArray(new CompletableFuture[0])).join();
            }

            try {
                Files.delete(oldConfigFile.toPath());
                LOGGER.debug("Old Configuration file deleted.");
            } catch (IOException e) {
                LOGGER.error("Failed to delete old configuration file: {}", e.getMessage());
            }
        }
    }

    /**
     * Creates an IPP print queue pointing at the IPP listener on the given loopback port.
     * The creation is retried once on failure, and the queue is set as default if it is the configured
     * default queue.
     *
     * @param queueName    The name of the print queue.
     * @param loopbackPort The loopback port of the IPP listener.
     */
    private void createPrintQueue(final String queueName, final int loopbackPort) {
        String ippUrl = String.format(IPP_URL_FORMAT, LOOPBACK_IP_ADDRESS, loopbackPort);
        String[] command = OSUtility.getInstance().getIppAddPrintQueueCommand(queueName, ippUrl);

        // Platforms without an IPP queue command return an empty command, and nothing is created
        if (command == null || command.length == 0) {
            LOGGER.info("IPP PrintQueue creation not applicable: {}", queueName);
            return;
        }

        try {
            int exitCode = Runtime.getRuntime().exec(command).waitFor();
            LOGGER.info("Create IPP PrintQueue [Name : {}, URL: {}], ExitCode = {}", queueName, ippUrl, exitCode);

            if (exitCode != 0) {
                exitCode = Runtime.getRuntime().exec(command).waitFor();
                LOGGER.info("Create IPP PrintQueue [Name : {}, URL: {}] 2nd attempt, ExitCode = {}", queueName, ippUrl, exitCode);
            }

            if (exitCode == 0) {
                PrintSettings printSettings = new PrintSettings();
                printSettings.setQueueName(queueName);
                printSettings.setLoopbackPort(loopbackPort);
                printSettings.setIpAddress(LOOPBACK_IP_ADDRESS);
                printQueueUtils.launchSetDefaultPrintQueue(configuration, printSettings);
            }
        } catch (IOException | InterruptedException e) {
            LOGGER.error("Error while creating IPP print queue", e);
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Deletes an IPP print queue, retrying once on failure.
     *
     * @param queueName The name of the print queue.
     */
    private void deletePrintQueue(final String queueName) {
        String[] command = OSUtility.getInstance().getIppRemovePrintQueueCommand(queueName);

        if (queueName == null || queueName.isEmpty() || command == null || command.length == 0) {
            return;
        }

        try {
            int retry = 0;
            int exitCode;
            do {
                exitCode = Runtime.getRuntime().exec(command).waitFor();
                LOGGER.info("Delete IPP PrintQueue: {} attempt {}, ExitCode = {}", queueName, retry, exitCode);
                retry++;
            } while (exitCode != 0 && retry < 2);
        } catch (IOException | InterruptedException e) {
            LOGGER.error("Error while deleting IPP print queue", e);
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
