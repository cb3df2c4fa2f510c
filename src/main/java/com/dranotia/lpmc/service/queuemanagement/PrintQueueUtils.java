package com.dranotia.lpmc.service.queuemanagement;

import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.models.configuration.json.PrintSettings;
import com.dranotia.lpmc.universal.commons.network.userapp.CommonsUniversalUI;
import com.dranotia.lpmc.universal.commons.printqueue.CommonsUniversalPrintQueueHelper;
import com.dranotia.lpmc.universal.commons.utility.OSInfo;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * Component class for managing print queues.
 * This class provides methods to create, delete, and configure print queues asynchronously.
 * It utilizes the `CommonsUniversalPrintQueueHelper` for platform-specific commands to manage the queues.
 * The class also handles launching default print queues and ensures that old queues are properly removed.
 */

@Component
public class PrintQueueUtils {

    /**
     * Logger instance for logging events related to print queue operations.
     */
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Asynchronously creates and configures a print queue based on the given configuration.
     * <p>
     * This method is responsible for creating a print queue using the specified configuration
     * and print settings. It runs asynchronously to avoid blocking the main thread.
     * If an existing port name is provided, it attempts to delete that port before proceeding.
     * </p>
     *
     * @param configuration Configuration settings for the print queue.
     * @param printSettings Print settings for the new print queue, including queue name and port information.
     * @param oldPortName   Optional old port name to be deleted before creating the new print queue.
     */
    @Async
    public void createAndConfigurePrintQueueAsync(final LpmcConfiguration configuration, final PrintSettings printSettings, final Optional<String> oldPortName) {
        // Initialize a flag to track if the port was deleted successfully
        boolean status = true;

        // If an old port name is provided, attempt to delete it
        if (oldPortName.isPresent()) {
            try {
                // status starts true, so with no old port the new port name is used. If deletePort
                // throws, status also stays true. Only a false return, meaning both attempts
                // exited non-zero, keeps the old port name.
                status = deletePort(oldPortName.get());
            } catch (IOException | IllegalStateException exception) {
                // Log an error if deleting the old port fails
                LOGGER.error("Failed to delete old port: {}", oldPortName.get());
            }
        }

        // Determine the port name to be used for creating the new print queue:
        // - If port deletion was successful or there was no old port name, use the new loopback port name.
        // - If port deletion failed, continue to use the old port name for the new queue.
        String portName = status ? printSettings.getLoopbackPortName()  // Use the new port name
                : oldPortName.get();           // Use the old port name in case of failure

        // A null queue name becomes "" in the creation command only. Later steps still read the
        // raw value.
        try {
            // Obtain the platform-specific command to create a print queue
            String[] printQueueCreationCommand = CommonsUniversalPrintQueueHelper.getLaunchCreatePrintQueueCommand(printSettings.getQueueName() != null ? printSettings.getQueueName() : "",
                    portName, printSettings.getLoopbackPort(), configuration.getDriverName());

            // Execute the command to create the print queue
            Process queueCreationProcess = Runtime.getRuntime().exec(printQueueCreationCommand);
            int queueCreationExitCode = queueCreationProcess.waitFor();
            LOGGER.info("Create PrintQueue [Name : {}, Driver: {}], ExitCode = {}", printSettings.getQueueName(), configuration.getDriverName(), queueCreationExitCode);

            // If the initial attempt fails, retry the queue creation
            if (queueCreationExitCode != 0) {
                // One retry with the same command and no delay. Exit code 0 is treated as success.
                queueCreationProcess = Runtime.getRuntime().exec(printQueueCreationCommand);
                queueCreationExitCode = queueCreationProcess.waitFor();
                // Log the outcome of the second attempt
                LOGGER.info("Create PrintQueue [Name : {}, Driver: {}] 2nd attempt, ExitCode = {}", printSettings.getQueueName(), configuration.getDriverName(), queueCreationExitCode);
            }

            // If the print queue was successfully created, apply the LDC configuration
            if (queueCreationExitCode == 0) {
                // LDC is applied only after the queue exists. A null or empty configuration
                // command skips the apply step but not the default-queue step.
                String printLDCPath = CommonsUniversalPrintQueueHelper.getLDCPath();
                String[] printQueueConfigurationCommand = CommonsUniversalPrintQueueHelper.getLaunchConfigurePrintQueueCommand(printSettings.getQueueName(), printLDCPath);

                // Execute the command if the configuration command is valid
                if (printQueueConfigurationCommand != null && printQueueConfigurationCommand.length > 0) {
                    Process ldcApplyProcess = Runtime.getRuntime().exec(printQueueConfigurationCommand);
                    int ldcApplyExitCode = ldcApplyProcess.waitFor();
                    // The apply exit code is only logged and does not stop setting the queue as
                    // default.
                    LOGGER.info("LDC Applied on PrintQueue: {}, ExitCode = {}", printSettings.getQueueName(), ldcApplyExitCode);
                }

                // Set the queue as default if needed
                launchSetDefaultPrintQueue(configuration, printSettings);
            }
        } catch (IOException | InterruptedException e) {
            // Log any errors encountered during the creation process
            LOGGER.error("Error while creating direct print queue", e);
            if (e instanceof InterruptedException) {
                // Catching InterruptedException clears the thread's interrupt flag, so it is set
                // again for callers.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Asynchronously deletes a print queue based on the provided configuration and print settings.
     * <p>
     * This method tries to delete a print queue up to two times in case of failures.
     * If the underlying operating system is Windows, it checks that the driver is set and not "Unknown"
     * before proceeding with the deletion operation.
     * </p>
     *
     * @param configuration Configuration settings for the print queue.
     * @param printSettings Print settings for the print queue, including queue name and port information.
     * @param oldPortName   Optional old port name to be deleted along with the queue.
     * @return A CompletableFuture that resolves to a success message once the print queue is deleted.
     */
    @Async
    public CompletableFuture<String> deletePrintQueueAsync(final LpmcConfiguration configuration, final PrintSettings printSettings, final Optional<String> oldPortName) {
        try {
            // Retry up to 2 times in case of failure
            int queueDeletionExitCode = 0;
            String driver = configuration.getDriverName();
            String printQueueName = printSettings.getQueueName();
            if (printQueueName != null && !printQueueName.isEmpty()) {
                // Windows requires a known driver name. Mac and Unix always attempt the deletion.
                if ((OSInfo.isWindows() && driver != null && !driver.equalsIgnoreCase("Unknown")) || OSInfo.isMac() || OSInfo.isUnix()) {
                    int retry = 0;
                    // The loop makes at most two attempts, logged as attempt 0 and attempt 1.
                    do {
                        queueDeletionExitCode = deletePrintQueue(printQueueName);
                        // Log the outcome of each attempt
                        LOGGER.info("Delete PrintQueue: {} attempt {}, ExitCode = {}", printSettings.getQueueName(), retry, queueDeletionExitCode);
                        retry++;
                    } while (queueDeletionExitCode != 0 && retry < 2);
                }
            }

            // Delete the associated port if the queue was deleted successfully
            if (queueDeletionExitCode == 0 && !printSettings.getLoopbackPortName().isEmpty()) {
                // The boolean result is ignored, so the old port is removed even if removing the
                // new one failed.
                deletePort(printSettings.getLoopbackPortName());
                if (oldPortName.isPresent()) {
                    deletePort(oldPortName.get());
                }
            }
            // Deletion has already finished on this thread. The returned future only carries a
            // fixed message that does not reflect any exit code.
            return CompletableFuture.supplyAsync(() -> "PrintQueue Deleted");
        } catch (IOException | InterruptedException e) {
            // Log any errors encountered during the deletion process
            LOGGER.error("Error while deleting direct print queue", e);
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            // The failure is thrown as unchecked rather than returned as a failed future. An
            // IllegalStateException from deletePort also propagates unchanged.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Deletes a print queue with the specified name.
     * <p>
     * This method retrieves the appropriate command for deleting the print queue based on the OS,
     * and executes the command. It waits for the process to complete and returns the exit code.
     * </p>
     *
     * @param printQueueName The name of the print queue to delete.
     * @return The exit code of the deletion process.
     * @throws IOException          If an I/O error occurs while executing the deletion command.
     * @throws InterruptedException If the process is interrupted while waiting.
     */
    public int deletePrintQueue(final String printQueueName) throws IOException, InterruptedException {
        // Get the platform-specific command to delete the print queue
        String[] printQueueDeletionCommand = CommonsUniversalPrintQueueHelper.getLaunchDeletePrintQueueCommand(printQueueName);

        // Execute the print queue deletion command
        Process queueDeletionProcess = Runtime.getRuntime().exec(printQueueDeletionCommand);
        // waitFor blocks until the process exits and returns its exit code. Callers treat 0 as
        // success.
        return queueDeletionProcess.waitFor(); // Return the exit code of the deletion process
    }

    /**
     * Deletes a specified printer port.
     * <p>
     * This method retrieves the appropriate command for deleting the printer port based on the OS,
     * and executes the command. If the deletion fails, it retries once. It returns a boolean indicating success.
     * </p>
     *
     * @param portName The name of the printer port to delete.
     * @return true if the port is deleted successfully, false otherwise.
     * @throws IOException           If an I/O error occurs while executing the deletion command.
     * @throws IllegalStateException If the process is interrupted while waiting.
     */
    public boolean deletePort(final String portName) throws IOException, IllegalStateException {
        // Initialize success status
        boolean success = true;

        // Get the platform-specific command to delete the printer port
        String[] portDeletionCommand = CommonsUniversalPrintQueueHelper.getLaunchDeletePrinterPortCommand(portName);

        // Execute the deletion command if it is valid
        if (portDeletionCommand != null && portDeletionCommand.length > 0) {
            // A null or empty command runs nothing and leaves success true, so platforms without a
            // port command report success.
            try {
                Process portDeletionProcess = Runtime.getRuntime().exec(portDeletionCommand);
                int portDeletionExitCode = portDeletionProcess.waitFor();
                // Log the outcome of the first deletion attempt
                LOGGER.info("Port: {} Deleted,portDeletionExitCode = {}", portName, portDeletionExitCode);

                // Retry deletion once if unsuccessful
                if (portDeletionExitCode != 0) {
                    portDeletionProcess = Runtime.getRuntime().exec(portDeletionCommand);
                    portDeletionExitCode = portDeletionProcess.waitFor();
                    // Log the outcome of the second deletion attempt
                    LOGGER.info("Port: {} Deleted in 2nd Attempt,portDeletionExitCode = {}", portName, portDeletionExitCode);
                }
                // Set success status based on the exit code
                success = portDeletionExitCode == 0;
            } catch (InterruptedException e) {
                // The interrupt flag is restored before wrapping, so the interruption is not lost.
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        return success;
    }

    /**
     * Launches the process to set a specified print queue as the default.
     * <p>
     * If the print queue name matches the default queue name in the configuration,
     * this method sets it as the default print queue. On non-Windows systems, it
     * directly sets the default queue, while on Windows, it invokes a command to
     * restart the system tray application.
     * </p>
     *
     * @param configuration Configuration settings including the default queue name.
     * @param printSettings Print settings containing the queue name to set as default.
     * @throws IOException          If an I/O error occurs while executing the command.
     * @throws InterruptedException If the process is interrupted while waiting.
     */
    public void launchSetDefaultPrintQueue(final LpmcConfiguration configuration, final PrintSettings printSettings) throws IOException, InterruptedException {
        // The names are compared ignoring case, and only the configured default queue is touched.
        // A null queue name is never treated as the default.
        if (printSettings.getQueueName() != null && printSettings.getQueueName().equalsIgnoreCase(configuration.getDefaultQueueName())) {
            if (!OSInfo.isWindows()) {
                LOGGER.info("Setting PrintQueue: {} as Default", printSettings.getQueueName());
                setToDefaultPrintQueue(printSettings.getQueueName());
            } else {
                // Windows does not set the default directly. It runs the UI launch command with
                // these two arguments, and the exit code is only logged.
                String[] launchCmd = CommonsUniversalUI.getLaunchCommand("non-sudo", "systrayrestart");
                Process process = Runtime.getRuntime().exec(launchCmd);
                int exitCode = process.waitFor();
                LOGGER.info("launchSetDefaultPrintQueue ExitCode = {}", exitCode);
            }
        }
    }

    /**
     * Sets the specified print queue as the default.
     * <p>
     * This method retrieves the platform-specific command to set the default print queue
     * and executes it. It retries the command up to two times in case of failure.
     * </p>
     *
     * @param printQueue The name of the print queue to set as default.
     * @throws IOException          If an I/O error occurs while executing the command.
     * @throws IllegalStateException If the process is interrupted while waiting.
     */
    private void setToDefaultPrintQueue(final String printQueue) throws IOException {
        // Get the platform-specific command to set the default print queue
        String[] command = CommonsUniversalPrintQueueHelper.getLaunchSetDefaultPrintQueueCommand(printQueue);
        // Every path into the loop assigns exitCode before the while test reads it.
        int exitCode;
        int retry;

        // Execute the command if it is valid
        if (command != null && command.length > 0) {
            try {
                retry = 0;
                // At most two attempts. A null or empty command does nothing.
                do {
                    Process process = Runtime.getRuntime().exec(command);
                    exitCode = process.waitFor();
                    LOGGER.info("setToDefaultPrintQueue : {}, ExitCode = {}", printQueue, exitCode);
                    retry++;
                } while (exitCode != 0 && retry < 2);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, then the exception is rethrown unchecked because
                // this method declares only IOException.
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }
}
