/*
 * Resets the trust store from its original copy, then imports each regular file under the user
 * certificate folder as a CA certificate by running an external command per file. When the
 * original copy exists, restoring first drops certificates added on earlier runs, so the store
 * ends up as the original plus the folder's current contents. IO errors are logged rather than
 * thrown.
 */
package com.dranotia.lpmc.universal.commons.network.truststore;

import com.dranotia.lpmc.universal.commons.utility.OSInfo;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TrustStoreManager {
    private static final Logger LOGGER = LogManager.getLogger();

    private TrustStoreManager() {
        throw new IllegalStateException("Illegal use of constructor");
    }

    public static void updateTrustStoreWithUserCerts() {
        LOGGER.info("updateTrustStoreWithUserCerts");
        String userTrustCertsLocation = TrustStoreHelper.getUserTrustCertsLocation();
        // A null or empty location leaves the trust store untouched, not even restored.
        if (null == userTrustCertsLocation || userTrustCertsLocation.isEmpty()) {
            LOGGER.info("UserTrustCertsLocation location is empty");
            return;
        }

        try {
            Path originalCaCerts = Paths.get(OSUtility.getInstance().getOriginalCaCertsLocation());
            Path caCerts = Paths.get(OSUtility.getInstance().getCaCertsLocation());
            // Without an original copy, the certificates are added to the current store as it is.
            if (Files.exists(originalCaCerts)) {
                Files.copy(originalCaCerts, caCerts, StandardCopyOption.REPLACE_EXISTING);
            }

            updateTrustStoreWithUserCerts(userTrustCertsLocation);
        } catch (IOException e) {
            LOGGER.error("Exception while updateTrustStoreWithUserCerts", e);
        }
    }

    private static void updateTrustStoreWithUserCerts(String userTrustCertsLocation) {

        Path path = Paths.get(userTrustCertsLocation);
        // Files.walk covers the folder and all subfolders, and try-with-resources closes the
        // stream. A file root.pem becomes alias lpmc-root.pem, so files with the same name in
        // different subfolders share an alias.
        try (Stream<Path> paths = Files.walk(path)) {
            paths.forEach(source -> {
                if (Files.isRegularFile(source)) {
                    String aliasName = "lpmc-" + source.getFileName();
                    String[] launchCmd = TrustStoreHelper.getLaunchAddCaCertsCommand(aliasName, source.toString());

                    // Only an explicit false counts as failure; a failure on one file is logged
                    // and the walk continues.
                    if (Boolean.FALSE.equals(
                        OSInfo.executeCommand(launchCmd, bufferedReader -> keytoolCmdOutputResponseConverter(bufferedReader, source)))) {
                        LOGGER.error(String.format("Error adding user certs %s", aliasName));
                    } else {
                        LOGGER.debug(String.format("Successfully add user certs %s", aliasName));
                    }
                }
            });
        } catch (IOException e) {
            LOGGER.error("Exception while adding user certs to trust store ", e);
        }
    }

    /**
     * Drains the command output into the debug log; true means the output was read to the end,
     * false that reading threw.
     */
    private static Boolean keytoolCmdOutputResponseConverter(BufferedReader bufferedReader, Path source) {
        try {
            String line;
            while (null != (line = bufferedReader.readLine())) {
                LOGGER.debug(line);
            }
        } catch (Exception e) {
            LOGGER.error(String.format("Exception while adding user certs to truststore, file : %s", source.getFileName().toString()), e);
            return false;
        }
        return true;
    }
}
