/*
 * Static helper that computes the checksum of a job file's plaintext rather than of the encrypted
 * bytes on disk.
 */
package com.dranotia.lpmc.job;

import com.dranotia.lpmc.universal.commons.network.crypto.EncryptedFileHandler;
import com.dranotia.lpmc.universal.commons.network.crypto.LocalKeys;
import com.dranotia.lpmc.universal.commons.network.utility.CloseableResource;
import com.dranotia.lpmc.universal.commons.storage.service.utils.StorageUtils;

import java.io.ByteArrayOutputStream;

public final class EncryptedJobUtils {

    // Private constructor to prevent instantiation of utility class
    private EncryptedJobUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Decrypts the whole file into memory with the local keys, then checksums the resulting bytes,
     * so the full plaintext is held in memory at once.
     */
    public static String getDecryptedFileChecksum(String jobPath) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        EncryptedFileHandler.decrypt(jobPath, outputStream, LocalKeys.getInstance());
        byte[] jobBytes = outputStream.toByteArray();
        CloseableResource.closeQuietly(outputStream);
        return StorageUtils.getChecksum(jobBytes);        
    }
    
}
