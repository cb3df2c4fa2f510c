/*
 * Prints a captured job directly on a printer by trying several protocols in a fixed order. The
 * public sendJobToPrinter reads the MIME type from the job metadata and decrypts the stored job
 * into a temporary ".tmp" file beside it. It takes secure-only and preference flags from the
 * configuration according to the destination type, and builds an ordered list of submission paths.
 * Each path is tried in turn, with its status recorded on the path object, until one succeeds, one
 * reports a network error, or the list runs out. The temporary file is deleted afterwards whether
 * sending succeeded or threw.
 */
package com.dranotia.lpmc.service.postcapture.submit;

import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonNode;
import com.dranotia.lpmc.service.postcapture.submit.ipp.IPPJobSender;
import com.dranotia.lpmc.service.postcapture.submit.secureprint.PrintCryption2JobSender;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.network.crypto.EncryptedFileHandler;
import com.dranotia.lpmc.universal.commons.network.crypto.LocalKeys;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.net.SocketFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class DirectPrintJobSenderService {

    public static final int PRINTER_PORT = 9100;
    /**
     * Metadata key whose text selects the protocol order and is passed to the IPP sender as the
     * document format.
     */
    public static final String JOB_METADATA_MIME_TYPE = "mimeType";
    /**
     * Connect timeout for the raw print socket only; it does not bound reads or writes.
     */
    private static final int SOCKET_TIMEOUT_MILLI_SEC = 40000;
    /**
     * How long the raw print path keeps the connection open after the last write, before the
     * second flush and the close.
     */
    private static final int SOCKET_OUTPUT_STREAM_CLOSE_WAIT_DURATION = 5000; // 5 seconds
    private static final int BUFFER_SIZE = 8 * 1024;
    private final LpmcConfiguration config;
    private final Logger logger = LogManager.getLogger();
    /**
     * Created with the service and replaceable through the setters below; each send uses whichever
     * instance is set at that moment.
     */
    private PrintCryption2JobSender printCryption2JobSender = new PrintCryption2JobSender();
    private IPPJobSender ippJobSender = new IPPJobSender();

    public DirectPrintJobSenderService(LpmcConfiguration config) {
        this.config = config;
    }

    public void setPrintCryption2JobSender(PrintCryption2JobSender printCryption2JobSender) {
        this.printCryption2JobSender = printCryption2JobSender;
    }

    public void setIppJobSender(IPPJobSender ippJobSender) {
        this.ippJobSender = ippJobSender;
    }

    /**
     * Throws ParseException with offset 0 when the metadata has no mimeType or it is JSON null.
     * Anything decryption throws propagates before any printing starts.
     */
    public void sendJobToPrinter(JobTicket ticket) throws ParseException, IOException {
        // Validate MimeType to submit file to printer using specific protocol.
        JsonNode node = ticket.JobMetadata.metadata;
        if (node.get(JOB_METADATA_MIME_TYPE) == null || node.get(JOB_METADATA_MIME_TYPE).isNull()) {
            throw new ParseException("MimeType is null", 0);
        }
        String mimeType = ticket.JobMetadata.metadata.get("mimeType").asText();
        // Decrypted before the flags are chosen, so a decryption failure stops the job with no
        // path attempted.
        String decryptedFilePath = getDecryptedFilePath(ticket);

        List<DirectPrintJobSubmissionPath> paths;
        // Both flags stay false when the destination type is not listed below, or when a cloud
        // destination has neither offline nor direct print settings.
        boolean allowSecurePrintOnly = false;
        boolean preferSecurePrintUsingPrintCryption = false;
        switch (ticket.Route.Destination.DestinationType) {
            case CLOUD_SERVER:
            case CLOUD_HYBRID:
                // For cloud destinations the offline print settings win over the direct print
                // settings when both are present.
                if (config.getOfflinePrintSettings() != null) {
                    allowSecurePrintOnly = config.getOfflinePrintSettings().isAllowSecurePrintOnly();
                    preferSecurePrintUsingPrintCryption = config.getOfflinePrintSettings().isPreferSecurePrintUsingPrintCryption();
                } else if (config.getDirectPrintSettings() != null) {
                    allowSecurePrintOnly = config.getDirectPrintSettings().isAllowSecurePrintOnly();
                    preferSecurePrintUsingPrintCryption = config.getDirectPrintSettings().isPreferSecurePrintUsingPrintCryption();
                }
                break;
            // Direct print destinations read only the direct print settings, with no fallback.
            case DIRECT_PRINT:
                allowSecurePrintOnly = config.getDirectPrintSettings().isAllowSecurePrintOnly();
                preferSecurePrintUsingPrintCryption = config.getDirectPrintSettings().isPreferSecurePrintUsingPrintCryption();
                break;
            default:
                logger.warn("Unsupported Destination.DestinationType: {} ", ticket.Route.Destination.DestinationType);
        }
        paths = getDirectPrintJobSubmissionPaths(mimeType, allowSecurePrintOnly, preferSecurePrintUsingPrintCryption);
        // The finally removes the plaintext temporary file whether the job printed, every path
        // failed or a network error aborted the loop.
        try {
            sendJobToPrinter(ticket, decryptedFilePath, paths);
        } finally {
            Path filePath = Path.of(decryptedFilePath);
            if (Files.exists(filePath)) {
                Files.delete(filePath);
            }
        }
    }

    /**
     * Builds the try order. PCL and PCL XL jobs get only PRINT_CRYPTION2 then RAW_PRINT, and the
     * preference flag is ignored for them. Other types get IPPS and PRINT_CRYPTION2 in the
     * preferred order, then IPP, then RAW_PRINT. Example: application/pdf with preferSecure false
     * and allowSecureOnly true gives [IPPS, PRINT_CRYPTION2]; application/pcl with allowSecureOnly
     * true gives [PRINT_CRYPTION2].
     */
    private List<DirectPrintJobSubmissionPath> getDirectPrintJobSubmissionPaths(String mimeType, boolean allowSecurePrintOnly, boolean preferSecurePrintUsingPrintCryption) {
        List<DirectPrintJobSubmissionPath> paths = new ArrayList<>();

        if (mimeType.equalsIgnoreCase("application/pclxl") || mimeType.equalsIgnoreCase("application/pcl")) {
            paths.add(new DirectPrintJobSubmissionPath(DirectPrintJobSubmissionType.PRINT_CRYPTION2));
            paths.add(new DirectPrintJobSubmissionPath(DirectPrintJobSubmissionType.RAW_PRINT));
        } else {
            if (preferSecurePrintUsingPrintCryption) {
                paths.add(new DirectPrintJobSubmissionPath(DirectPrintJobSubmissionType.PRINT_CRYPTION2));
                paths.add(new DirectPrintJobSubmissionPath(DirectPrintJobSubmissionType.IPPS));
            } else {
                paths.add(new DirectPrintJobSubmissionPath(DirectPrintJobSubmissionType.IPPS));
                paths.add(new DirectPrintJobSubmissionPath(DirectPrintJobSubmissionType.PRINT_CRYPTION2));
            }
            paths.add(new DirectPrintJobSubmissionPath(DirectPrintJobSubmissionType.IPP));
            paths.add(new DirectPrintJobSubmissionPath(DirectPrintJobSubmissionType.RAW_PRINT));
        }

        // Every branch above includes PRINT_CRYPTION2, so this filter never leaves the list empty.
        if (allowSecurePrintOnly) {
            // Filter paths to allow only secure print methods
            paths = paths.stream()
                    .filter(path -> path.getType() == DirectPrintJobSubmissionType.IPPS || path.getType() == DirectPrintJobSubmissionType.PRINT_CRYPTION2)
                    .collect(Collectors.toList());
        }
        return paths;
    }

    /**
     * Writes the decrypted job to JobPath + ".tmp", overwriting any file of that name, and returns
     * that path; the caller owns the file and must delete it.
     */
    private String getDecryptedFilePath(JobTicket ticket) throws IOException {
        String decryptedFilePath = ticket.JobPath + ".tmp";
        try (FileOutputStream decryptedFileStream = new FileOutputStream(decryptedFilePath)) {
            EncryptedFileHandler.decrypt(ticket.JobPath, decryptedFileStream, LocalKeys.getInstance());
            decryptedFileStream.flush();
        } catch (IOException | RuntimeException ex) {
            Files.deleteIfExists(Path.of(decryptedFilePath));
            throw ex;
        }
        return decryptedFilePath;
    }

    /**
     * Sends a job to a printer using a series of submission paths.
     * <p>
     * This method attempts to send the job to the printer using multiple submission paths.
     * If a submission path fails, the method will try the next one in the list. If all
     * submission paths fail, an exception is thrown.
     *
     * @param ticket                The job ticket containing metadata and destination information.
     * @param jobFilePath           The file path of the job to be submitted to the printer.
     * @param jobSubmissionPaths    A list of submission paths to try.
     * @throws IOException if all submission paths fail or a network error occurs.
     */
    private void sendJobToPrinter(JobTicket ticket, String jobFilePath, List<DirectPrintJobSubmissionPath> jobSubmissionPaths) throws IOException {
        // Holds the status of the most recently tried path; only its final value decides whether
        // an exception follows the loop.
        StatusCode status = StatusCode.UNKNOWN;

        for (DirectPrintJobSubmissionPath jobSubmissionPath : jobSubmissionPaths) {
            sendJobToPrinter(ticket, jobFilePath, jobSubmissionPath);
            status = jobSubmissionPath.getStatus();
            // SUCCESS ends the job, FAILED moves on to the next path, NETWORK_ERROR aborts at once
            // without trying the rest, and any other status also moves on.
            switch (status) {
                case SUCCESS:
                    logger.info("Job sent successfully using: {}", jobSubmissionPath.getType().getName());
                    return;
                case FAILED:
                    logger.debug("Job submission failed using: {}. Message: {}", jobSubmissionPath.getType().getName(), jobSubmissionPath.getMessage());
                    // Continue to try the next path
                    break;
                case NETWORK_ERROR:
                    logger.warn("Network error occurred while submitting job using: {}. Message: {}", jobSubmissionPath.getType().getName(), jobSubmissionPath.getMessage());
                    // Throw exception to notify user of network issue
                    throw new IOException("Network error occurred while submitting job: " + ticket.JobPath);
                default:
                    // Handle any unexpected status codes
                    logger.debug("Job submission status is unknown for: {}", jobSubmissionPath.getType().getName());
                    break;
            }
        }

        // If all paths failed, throw an exception
        if (status == StatusCode.FAILED) {
            // Reached only when the last path tried failed. Example: [IPPS, PRINT_CRYPTION2] both
            // FAILED ends here. If the last path ended with a status other than SUCCESS, FAILED or
            // NETWORK_ERROR, the method returns with no exception.
            throw new IOException("All job submission paths failed for job: " + ticket.JobPath);
        }
    }

    /**
     * Tries one path and records the outcome on it instead of throwing. Every exception becomes
     * FAILED with the exception message, so only a sender that returns NETWORK_ERROR can make the
     * caller abort.
     */
    private void sendJobToPrinter(JobTicket ticket, String jobFilePath, DirectPrintJobSubmissionPath jobSubmissionPath) {
        DirectPrintJobSubmissionType submissionType = jobSubmissionPath.getType();
        logger.debug("Attempting to send job to printer using: {}", submissionType.getName());
        try {
            switch (submissionType) {
                case IPPS:
                case IPP:
                    // One IPP sender handles both variants, secure only when the path type is
                    // IPPS; the MIME type is read again from the metadata, where the caller
                    // already checked it.
                    StatusCode status = sendJobToPrinterUsingIPP(submissionType == DirectPrintJobSubmissionType.IPPS,
                            ticket.Route.Destination.DirectPrintIPAddress,
                            jobFilePath,
                            ticket.JobMetadata.metadata.get("mimeType").asText());
                    jobSubmissionPath.setStatus(status);
                    break;
                case PRINT_CRYPTION2:
                    status = sendJobToPrinterUsingPrintCryption2(ticket.Route.Destination.DirectPrintIPAddress,
                            jobFilePath);
                    jobSubmissionPath.setStatus(status);
                    break;
                // Raw print returns no status, so the path stays UNKNOWN and the finally turns it
                // into SUCCESS when no exception occurred.
                case RAW_PRINT:
                    sendJobToPrinterUsingRawPrint(ticket.Route.Destination.DirectPrintIPAddress, jobFilePath);
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported submission type: " + submissionType.getName());
            }
        } catch (Exception ex) {
            logger.error("Failed to send job to printer using {}: {}", submissionType.getName(), ex.getMessage());
            jobSubmissionPath.setStatus(StatusCode.FAILED);
            jobSubmissionPath.setMessage(ex.getMessage());

            // Thread.sleep in the raw print path can throw this; restoring the interrupt flag lets
            // code higher up still see the interruption.
            if (ex instanceof InterruptedException) {
                // Re-interrupt the thread
                Thread.currentThread().interrupt();
            }
        } finally {
            // Also applies when an IPP or PRINT_CRYPTION2 sender itself returns UNKNOWN, which is
            // therefore counted as success.
            if (jobSubmissionPath.getStatus() == StatusCode.UNKNOWN) {
                jobSubmissionPath.setStatus(StatusCode.SUCCESS);
            }
        }
    }

    /**
     * Sends the decrypted bytes unchanged over a plain TCP socket; try-with-resources closes both
     * the socket and the file even when connecting or writing fails.
     */
    private void sendJobToPrinterUsingRawPrint(String printerIp, String jobPath) throws IOException, InterruptedException {
        try (Socket sock = SocketFactory.getDefault().createSocket();
             FileInputStream fis = new FileInputStream(jobPath)) {
            sock.connect(new InetSocketAddress(printerIp, PRINTER_PORT), SOCKET_TIMEOUT_MILLI_SEC);
            OutputStream outputStream = sock.getOutputStream();
            logger.debug("Sending direct print job to socket outputstream");
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            logger.debug("Waiting before re-flushing & closing socket output stream");
            // Blocks the calling thread for five seconds per raw print job while the connection
            // stays open after the first flush.
            Thread.sleep(SOCKET_OUTPUT_STREAM_CLOSE_WAIT_DURATION);
            outputStream.flush();
            // Closing the socket's output stream also closes the socket, so the try-with-resources
            // close that follows has nothing left to do.
            outputStream.close();
            logger.debug("File stream flushed & closed after streaming direct print job file to printer");
        }
    }

    private StatusCode sendJobToPrinterUsingPrintCryption2(String printerIp, String jobPath) throws IOException {
        return printCryption2JobSender.sendJobToPrinter(printerIp, jobPath);
    }

    /**
     * Opens the decrypted file as a stream for the IPP sender and closes it once the sender
     * returns or throws.
     */
    private StatusCode sendJobToPrinterUsingIPP(boolean isSecure, String printerIp, String jobPath, String mimeType) throws IOException {
        StatusCode status;
        try (FileInputStream inputSource = new FileInputStream(jobPath)) {
            status = ippJobSender.sendJobToPrinter(isSecure, printerIp, inputSource, mimeType);
        }
        return status;
    }

    /**
     * A job's try order is a list of these; each name string equals its constant name.
     */
    enum DirectPrintJobSubmissionType {
        IPPS("IPPS"),
        PRINT_CRYPTION2("PRINT_CRYPTION2"),
        IPP("IPP"),
        RAW_PRINT("RAW_PRINT");

        private final String name;

        DirectPrintJobSubmissionType(String name) {
            this.name = name;
        }

        @JsonValue
        public String getName() {
            return name;
        }

        /**
         * Case-insensitive lookup by name; returns null when no constant matches.
         */
        public static DirectPrintJobSubmissionType getAttributeByName(String name) {
            for (DirectPrintJobSubmissionType attribute : DirectPrintJobSubmissionType.values()) {
                if (attribute.getName().equalsIgnoreCase(name)) {
                    return attribute;
                }
            }
            return null;
        }
    }

    /**
     * Mutable record of one attempt. A fresh one is created for each job with status UNKNOWN,
     * updated by the per-path send and read by the loop; the message is set only when an exception
     * occurred.
     */
    static class DirectPrintJobSubmissionPath {
        private final DirectPrintJobSubmissionType type;
        private StatusCode status;
        private String message;

        /**
         * Constructor to initialize the path with a submission type.
         *
         * @param type The type of the job submission.
         */
        DirectPrintJobSubmissionPath(DirectPrintJobSubmissionType type) {
            this.type = type;
            this.status = StatusCode.UNKNOWN;
        }

        /**
         * Gets the type of the job submission.
         *
         * @return the submission type.
         */
        public DirectPrintJobSubmissionType getType() {
            return type;
        }

        /**
         * Gets the status of the job submission.
         *
         * @return the status code.
         */
        public StatusCode getStatus() {
            return status;
        }

        /**
         * Gets the message associated with the job submission status.
         *
         * @return the status message.
         */
        public String getMessage() {
            return message;
        }

        /**
         * Sets the status of the job submission.
         *
         * @param status the status code to set.
         */
        public void setStatus(StatusCode status) {
            this.status = status;
        }

        /**
         * Sets the message associated with the job submission status.
         *
         * @param message the status message to set.
         */
        public void setMessage(String message) {
            this.message = message;
        }
    }
}
