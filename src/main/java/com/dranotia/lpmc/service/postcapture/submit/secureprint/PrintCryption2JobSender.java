package com.dranotia.lpmc.service.postcapture.submit.secureprint;

import com.dranotia.lpmc.service.postcapture.submit.StatusCode;
import com.dranotia.lpmc.universal.commons.network.crypto.PrintCryption2;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.SocketFactory;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PrintCryption2JobSender {

    /** The default socket timeout in milliseconds. */
    private static final int SOCKET_TIMEOUT_MILLI_SEC = 40000;
    /** Buffer size for reading the job file. */
    private static final int BUFFER_SIZE = 4096;
    /** The PrintCryption2DiscoverConfiguration instance, initialized in the constructor. */
    private PrintCryption2DiscoverConfiguration discoveryConfiguration;
    /** Log4j instance. */
    private final Logger logger = LogManager.getLogger();

    /**
     * New instance of PrintCryption2JobSender.
     */
    public PrintCryption2JobSender() {
        discoveryConfiguration = new PrintCryption2DiscoverConfiguration();
    }

    /**
     * Updates the PrintCryption2DiscoverConfiguration instance.
     *
     * @param discoveryConfiguration the new PrintCryption2DiscoverConfiguration instance
     */
    public void setDiscoveryConfiguration(final PrintCryption2DiscoverConfiguration discoveryConfiguration) {
        this.discoveryConfiguration = discoveryConfiguration;
    }

    /**
     * Encrypts the job and sends it to the printer via Secure Print.
     *
     * @param printerIp the printer IP address
     * @param jobPath   the path of the job to encrypt and send
     * @return the status code
     * @throws IOException If the temporary encrypted job cannot be deleted
     */
    public StatusCode sendJobToPrinter(final String printerIp, final String jobPath) throws IOException {
        StatusCode status;
        Pair<Map<String, String>, StatusCode> response = discoveryConfiguration.getSecurePrintConfiguration(printerIp);
        Map<String, String> parsedMap = response.getKey();
        status = response.getValue();

        if (!parsedMap.isEmpty() && status == StatusCode.SUCCESS) {
            String securePrintJobPath = jobPath + ".tar";
            try {
                X509Certificate cert = null;
                if (parsedMap.containsKey(PrintCryption2DiscoverConfiguration.KEY_SP_CERT)) {
                    cert = generateX509Certificate(parsedMap.get(PrintCryption2DiscoverConfiguration.KEY_SP_CERT));
                }
                String[] portTokens = parsedMap.get(PrintCryption2DiscoverConfiguration.KEY_SP_PORTS).split(",");
                int securePrintPort = Integer.parseInt(portTokens[0]);
                int chunkSize = Integer.parseInt(parsedMap.get(PrintCryption2DiscoverConfiguration.KEY_SP_MAX_CHUNK_SIZE));

               if (cert != null) {
                   PrintCryption2 enc = new PrintCryption2(chunkSize);
                   enc.encrypt(jobPath, securePrintJobPath, new PublicKey[] { cert.getPublicKey() });
                   securePrint(printerIp, securePrintPort, securePrintJobPath);
                } else {
                    logger.error("Secure Print Certificate is null for printer: {}", printerIp);
                    status = StatusCode.FAILED;
                }
            } catch(IOException e){
                status = StatusCode.NETWORK_ERROR;
                logger.error("Error while sending job to printer {}: {}", printerIp, e.getMessage());
            }finally {
                Path filePath = Path.of(securePrintJobPath);
                if (Files.exists(filePath)) {
                    Files.delete(filePath);
                }
            }
        }
        else {
            logger.error("Secure Print configuration is empty for printer: {}", printerIp);
            status = StatusCode.FAILED;
        }

        return status;
    }

    /**
     * Generates an X.509 Certificate from the certificate entry.
     *
     * @param certEntry the certificate entry from DiscoverConfiguration object
     * @return X.509 Certificate
     * @throws IOException If the certificate cannot be generated
     */
    private static X509Certificate generateX509Certificate(final String certEntry) throws IOException {
        X509Certificate cert;
        byte[] certEntryBytes = certEntry.getBytes();
        try (InputStream in = new ByteArrayInputStream(certEntryBytes)) {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) certFactory.generateCertificate(in);
        } catch (CertificateException ex) {
            throw new IOException("Error generating X509Certificate", ex);
        } catch (IOException ex) {
            throw new IOException("Error reading certificate entry", ex);
        }
        return cert;
    }

    /**
     * Sends the Secure Print job to the printer.
     *
     * @param printerIp   the printer IP address
     * @param printerPort the printer port number
     * @param jobPath     the secure print job path
     * @throws IOException If the job submission fails
     */
    private void securePrint(final String printerIp, final int printerPort, final String jobPath) throws IOException {
        try (Socket sock = SocketFactory.getDefault().createSocket();
             FileInputStream fileIn = new FileInputStream(jobPath)) {
            sock.connect(new InetSocketAddress(printerIp, printerPort), SOCKET_TIMEOUT_MILLI_SEC);
            OutputStream out = sock.getOutputStream();

            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = fileIn.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            out.flush();
            out.close();

        } catch (IOException e) {
            logger.error("Error sending job to printer: {}", e.getMessage());
            throw new IOException("Error while sending job via SecurePrint");
        }
    }

}
