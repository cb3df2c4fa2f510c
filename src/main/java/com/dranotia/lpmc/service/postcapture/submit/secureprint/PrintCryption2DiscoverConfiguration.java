package com.dranotia.lpmc.service.postcapture.submit.secureprint;

import com.dranotia.lpmc.service.postcapture.submit.StatusCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.net.SocketFactory;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PrintCryption2DiscoverConfiguration {

    /** The KEY_SP_CERT property is used for representing the key that is associated with the certificate. */
    public static final String KEY_SP_CERT = "Certificate";
    /** The KEY_SP_PORTS property is used for representing the key that is associated with the Secure Print port. */
    public static final String KEY_SP_PORTS = "SecurePrintPorts";
    /** The KEY_SP_MAX_CHUNK_SIZE property is used for representing the key that is associated with the max chunk size for Secure Print. */
    public static final String KEY_SP_MAX_CHUNK_SIZE = "MaxChunkSize";
    /** Milliseconds to wait for the connection to the device. */
    private static final int SOCKET_TIMEOUT_MILLI_SEC = 40000;
    /** The discovery command. */
    private static final String DISCOVERY_COMMAND = "PRINTCRYPT2_CONFIG";
    /** The TCP port for Discovery on the device. */
    private static final int DISCOVERY_PORT = 9198;
    /** Log4j instance. */
    private final Logger logger = LogManager.getLogger();

    /**
     * Retrieves the Secure Print configuration using PrintCryption manager on the specified printer IP address.
     * Return an empty Map if there is no response from printer.
     * @param printerIp printer IP address
     * @return Pair: First = Secure Print configuration ; Second = status code
     */
    public Pair<Map<String, String>, StatusCode> getSecurePrintConfiguration(final String printerIp){

        Map<String, String> configuration = Collections.emptyMap();
        StatusCode statusCode = StatusCode.SUCCESS;
        try (Socket socket = SocketFactory.getDefault().createSocket()) {
            socket.connect(new InetSocketAddress(printerIp, DISCOVERY_PORT), SOCKET_TIMEOUT_MILLI_SEC);
            socket.setSoTimeout(SOCKET_TIMEOUT_MILLI_SEC);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();

            out.write(DISCOVERY_COMMAND.getBytes(StandardCharsets.UTF_8));
            out.flush();
            String response;
            StringBuilder responseBuilder = new StringBuilder();
            while ((response = in.readLine()) != null) {
                responseBuilder.append(response).append("\n");
            }
            configuration = parseResponse(responseBuilder.toString());
        } catch (IOException e) {
            logger.error("Error while Secure Print get configuration : {}", e.getMessage());
            statusCode = StatusCode.FAILED;
        }
        return new ImmutablePair<>(configuration, statusCode);
    }

    /**
     * Parse the input responseBuilder for the secure print certificate data.
     *
     * @param response the response from PrintCryption Manager
     * @return Map<String,String> containing secure print key/value pairs specified in the response string.
     */
    private Map<String, String> parseResponse(final String response) {
        HashMap<String, String> outputMap = new HashMap<>();
        StringBuilder certBuilder = new StringBuilder();
        String[] tokens;
        String line;
        try (Scanner scanner = new Scanner(response)) {
            while (scanner.hasNextLine()) {
                line = scanner.nextLine();
                if (line.endsWith(";")) {
                    line = line.substring(0, line.length() - 1);
                    tokens = line.split("=");
                    if (tokens.length == 2) {
                        outputMap.put(tokens[0].trim(), tokens[1].trim());
                    }
                } else {
                    certBuilder.append(line).append("\n");
                }
            }
            if (!certBuilder.isEmpty()) {
                outputMap.put(KEY_SP_CERT, certBuilder.toString());
            }
        }
        return outputMap;
    }

}
