/*
 * Stores and loads the proxy user name and password as an encrypted JSON file, using
 * EncryptedFileHandler with LocalKeys in both directions. The file location comes from the
 * PROXY_CREDS_PATH system property, or defaults to "proxycreds" under the job path.
 */
package com.dranotia.lpmc.universal.commons.network.proxy;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dranotia.lpmc.universal.commons.network.crypto.EncryptedFileHandler;
import com.dranotia.lpmc.universal.commons.network.crypto.LocalKeys;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyCredManager {
    private static final String PROXYCREDS_FILENAME = "proxycreds";

    Logger logger = LoggerFactory.getLogger(ProxyCredManager.class);

    /**
     * Returns null both when the file is absent and when reading or decrypting it throws, so
     * callers cannot tell the two cases apart; the failure is only logged.
     */
    public ProxyCreds getSavedProxyCreds() {
        logger.info("Checking saved proxyCreds.");
        ProxyCreds proxyCreds = null;
        String path = "";
        try {
            File proxyCredFile;
            path = getProxyCredsPath();
            proxyCredFile = new File(path);

            if(!proxyCredFile.exists()) {
                logger.info("ProxyCreds does not exist");
                return null;
            }
            proxyCreds = EncryptedFileHandler.decryptFile(path, ProxyCreds.class, LocalKeys.getInstance());

        } catch (Exception e) {
            logger.error("Failed to decrypt proxcreds", e);
        }

        return proxyCreds;
    }

    public void saveProxyCreds(ProxyCreds creds) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Jackson writes the public fields under their own names, e.g.
            // {"User":"proxyuser","Password":"pw1"}, and getBytes uses the platform default
            // charset.
            String jsonString = mapper.writeValueAsString(creds);
            EncryptedFileHandler.encrypt(jsonString.getBytes(), getProxyCredsPath(), LocalKeys.getInstance());
        } catch (JsonProcessingException e) {
            logger.error("Failed to save proxy creds");
        }
    }

    private String getProxyCredsPath() {
        // The system property overrides the default path and is read again on every call.
        return System.getProperty("PROXY_CREDS_PATH", OSUtility.getInstance().getJobPath() + "/" + PROXYCREDS_FILENAME);
    }




}
