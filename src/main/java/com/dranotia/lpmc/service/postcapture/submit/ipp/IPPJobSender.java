package com.dranotia.lpmc.service.postcapture.submit.ipp;

import com.hp.jipp.encoding.IppPacket;
import com.hp.jipp.encoding.Tag;
import com.hp.jipp.model.Status;
import com.hp.jipp.model.Types;
import com.hp.jipp.trans.IppClientTransport;
import com.hp.jipp.trans.IppPacketData;
import com.dranotia.lpmc.service.postcapture.submit.StatusCode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Job sender that sends jobs to IPP-compatible printers.
 * <p>
 * The sender uses HTTPS when secure sending is requested, plain HTTP otherwise.
 *
 */
public class IPPJobSender {

    /** The name of the LPMC user that sends the print job. */
    private static final String USER_NAME = "lpmc";

    /** Logger. */
    private final Logger logger = LogManager.getLogger();
    /** Maximum line width of the pretty printed IPP packet. */
    private static final int PRETTY_PRINT_MAX_WIDTH = 100;
    /** Default IPP printing port. */
    public static final int IPP_DEFAULT_PORT = 631;
    /** IPP printing over TLS (HTTPS) port. */
    public static final int IPP_SECURE_PORT = 443;

    /**
     * Sends the print job to the printer at the given IPV4 address.
     *
     * @param isSecure TRUE to enable TLS, FALSE to send job unsecured
     * @param printerIp       the printer IPV4 address
     * @param input           the job input stream to send to the printer
     * @param format the document format
     * @return the status code of the operation
     */
    public StatusCode sendJobToPrinter(final boolean isSecure, final String printerIp, final InputStream input, final String format) {
        URI uri = URI.create(String.format("%s://%s:%d/ipp/print", isSecure ? "https" : "http", printerIp, isSecure ? IPP_SECURE_PORT : IPP_DEFAULT_PORT));
        IppClientTransport transport = IppClientTransportFactory.createIppClientTransport(isSecure);
        StatusCode status = isMimeTypeSupported(uri, transport, format);
        if(status == StatusCode.SUCCESS){
            status = sendJobToPrinter(uri, transport, input, format);
        }
        return status;
    }
    /**
     * Returns SUCCESS if and only if the specified MIME media type is supported by the printer at the specified URI.
     *
     * @param uri the URI to printer
     * @param transport the client tranport used for printing
     * @param mimeType the MIME media type for checking
     * @return SUCCESS if the MIME media type specified is supported by the printer at the given URI.
     *  Returns FAILED if the media type is not supported or if an error has occurred (the document format cannot be checked).
     */
    private StatusCode isMimeTypeSupported(final URI uri, final com.hp.jipp.trans.IppClientTransport transport, final String mimeType){
        StatusCode status;
        try {
            IppPacket attributeRequest = IppPacket.getPrinterAttributes(uri).
                    putOperationAttributes(Types.requestingUserName.of(USER_NAME),
                            Types.requestedAttributes.of(Types.documentFormatSupported.getName())).build();
            IppPacketData request = new IppPacketData(attributeRequest);
            IppPacketData response = transport.sendData(uri, request);

            logRequestAndResponse(request, response);

            if (response.getPacket().getStatus() == Status.successfulOk) {
                List<String> formats = response.getPacket().getStrings(Tag.printerAttributes, Types.documentFormatSupported);
                if (formats.contains(mimeType)) {
                    logger.info("Document format {} is supported by printer at {}", mimeType, uri);
                    status = StatusCode.SUCCESS;
                } else {
                    logger.info("Document format {} is not supported by printer at {}", mimeType, uri);
                    status = StatusCode.FAILED;
                }
            } else {
                logger.error("Failed to retrieve supported document formats from printer at {}: {}", uri, response.getPacket().getStatus());
                status = StatusCode.FAILED;
            }
        }
        catch(IOException e){
            logger.error("Failed to check supported document formats for printer at {}: {}", uri, e.getMessage());
            status = StatusCode.FAILED;
        }
        return status;
    }

    /**
     * Sends the print job to the printer at the given URI.
     *
     * @param uri       the printer URI
     * @param transport the IPP client transport to use.
     * @param input     the job input stream to send to the printer
     * @param format the document format
     * @return the status code of the operation
     */
    private StatusCode sendJobToPrinter(final URI uri, final com.hp.jipp.trans.IppClientTransport transport, final InputStream input, final String format) {

        StatusCode status;

        try {
            IppPacket printRequest = IppPacket.printJob(uri).putOperationAttributes(
                    Types.requestingUserName.of(USER_NAME),
                    Types.documentFormat.of(format)).build();
            IppPacketData request = new IppPacketData(printRequest, input);
            IppPacketData response = transport.sendData(uri, request);

            logRequestAndResponse(request, response);

            if (response.getPacket().getStatus() == Status.successfulOk) {
                logger.info("Job successfully sent to printer at {}", uri);
                status = StatusCode.SUCCESS;
            } else {
                logger.error("Failed to send job to printer at {}: {}", uri, response.getPacket().getStatus());
                status = StatusCode.FAILED;
            }
        }
        catch(IOException e){
            logger.error("Failed to send job to printer at {}: {}", uri, e.getMessage());
            status = StatusCode.NETWORK_ERROR;
        }
        return status;
    }

    /**
     * Log request and response packets.
     *
     * @param request Request packet
     * @param response Response packet
     */
    private void logRequestAndResponse(final IppPacketData request, final IppPacketData response) {
        String requestMessage = request.getPacket().prettyPrint(PRETTY_PRINT_MAX_WIDTH,"  ");
        String responseMessage= response.getPacket().prettyPrint(PRETTY_PRINT_MAX_WIDTH,"  ");
        logger.debug("Request: {}",requestMessage);
        logger.debug("Response: {}", responseMessage);
    }
}
