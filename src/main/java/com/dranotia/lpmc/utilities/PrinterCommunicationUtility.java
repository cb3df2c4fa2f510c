package com.dranotia.lpmc.utilities;

import com.dranotia.mse.lpm.domain.api.v3.client.Printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks whether a printer answers on the network, with an SNMP v1 GET of its sysName.
 */
public class PrinterCommunicationUtility {

    private static final Logger logger = LoggerFactory.getLogger(PrinterCommunicationUtility.class);

    private static final String ERROR = "Error";

    private static final String UNKNOWN = "Unknown";

    private static final String SNMP_COMMUNITY = "public";

    private static final int SNMP_PORT = 161;

    private static final int SNMP_TIMEOUT_MILLI_SEC = 2000;

    private static final int SNMP_ATTEMPTS = 2;

    /**
     * sysName.0 = 1.3.6.1.2.1.1.5.0, BER encoded.
     */
    private static final byte[] SYS_NAME_OID = {0x2b, 6, 1, 2, 1, 1, 5, 0};

    private PrinterCommunicationUtility() {
    }

    /**
     * The IP address is asked, or the host name when the IP is unknown. Returns the printer's
     * sysName (its address if the answer carries none), or "Error" when it does not answer.
     */
    public static String checkPrinterStatusSNMP(Printer printer) {
        String address = isKnown(printer.getIpAddress()) ? printer.getIpAddress() : printer.getHostName();
        if (!isKnown(address)) {
            return ERROR;
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.connect(InetAddress.getByName(address), SNMP_PORT);
            socket.setSoTimeout(SNMP_TIMEOUT_MILLI_SEC);
            byte[] request = getSysNameRequest();
            byte[] buffer = new byte[1500];
            for (int attempt = 0; attempt < SNMP_ATTEMPTS; attempt++) {
                socket.send(new DatagramPacket(request, request.length));
                try {
                    DatagramPacket response = new DatagramPacket(buffer, buffer.length);
                    socket.receive(response);
                    return readSysName(buffer, response.getLength(), address);
                } catch (SocketTimeoutException e) {
                    // UDP may lose the request or the answer, so it is sent once more.
                }
            }
        } catch (IOException e) {
            logger.warn("SNMP request to {} failed: {}", address, e.toString());
        }
        return ERROR;
    }

    private static boolean isKnown(String address) {
        return address != null && !address.isBlank() && !UNKNOWN.equalsIgnoreCase(address);
    }

    /**
     * Message { version 0 (v1), community, GetRequest { request-id 1, error 0, index 0,
     * { { sysName.0, NULL } } } }.
     */
    private static byte[] getSysNameRequest() {
        byte[] zero = {0x02, 0x01, 0x00};
        byte[] varBind = tlv(0x30, tlv(0x06, SYS_NAME_OID), new byte[] {0x05, 0x00});
        byte[] pdu = tlv(0xa0, new byte[] {0x02, 0x01, 0x01}, zero, zero, tlv(0x30, varBind));
        return tlv(0x30, zero, tlv(0x04, SNMP_COMMUNITY.getBytes(StandardCharsets.US_ASCII)), pdu);
    }

    /**
     * Only the short length form is written, as every part of the request is below 128 bytes.
     */
    private static byte[] tlv(int tag, byte[]... parts) {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            value.writeBytes(part);
        }
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        encoded.write(tag);
        encoded.write(value.size());
        encoded.writeBytes(value.toByteArray());
        return encoded.toByteArray();
    }

    /**
     * Reads the OCTET STRING that follows the sysName OID in the response.
     */
    private static String readSysName(byte[] data, int length, String address) {
        byte[] oid = tlv(0x06, SYS_NAME_OID);
        for (int i = 0; i + oid.length + 2 <= length; i++) {
            if (Arrays.equals(data, i, i + oid.length, oid, 0, oid.length) && data[i + oid.length] == 0x04) {
                int pos = i + oid.length + 1;
                int valueLength = data[pos++] & 0xff;
                if (valueLength > 0x80) {
                    int lengthBytes = valueLength & 0x7f;
                    valueLength = 0;
                    for (int k = 0; k < lengthBytes && pos < length; k++) {
                        valueLength = (valueLength << 8) | (data[pos++] & 0xff);
                    }
                }
                String name = new String(data, pos, Math.max(0, Math.min(valueLength, length - pos)),
                        StandardCharsets.UTF_8).trim();
                return name.isEmpty() ? address : name;
            }
        }
        return address;
    }
}
