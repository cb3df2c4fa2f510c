package com.dranotia.lpmc.universal.commons.storage.service.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checksums of hybrid jobs. Both methods give the lower-case hex SHA-256 digest, so a checksum
 * taken from a file matches the one taken from the same bytes in memory.
 */
public final class StorageUtils {

    private static final Logger logger = LoggerFactory.getLogger(StorageUtils.class);

    private static final String CHECKSUM_ALGORITHM = "SHA-256";

    private static final int BUFFER_SIZE = 8192;

    private StorageUtils() {
        // Prevents instantiation of this utility class
    }

    /**
     * Reads the file in chunks, so large jobs are not loaded into memory. A file that cannot be
     * read is logged and gives null.
     *
     * @param path the path of the file
     * @return the checksum of the file content, or null if the file cannot be read
     */
    public static String calculateCheckSum(String path) {
        MessageDigest digest = getMessageDigest();
        try (InputStream inputStream = Files.newInputStream(Path.of(path))) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } catch (IOException e) {
            logger.error("Unable to calculate checksum of {}", path, e);
            return null;
        }
        return HexFormat.of().formatHex(digest.digest());
    }

    /**
     * @param data the bytes to digest
     * @return the checksum of the given bytes
     */
    public static String getChecksum(byte[] data) {
        return HexFormat.of().formatHex(getMessageDigest().digest(data));
    }

    private static MessageDigest getMessageDigest() {
        try {
            return MessageDigest.getInstance(CHECKSUM_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            // Every Java runtime must provide SHA-256, so this does not happen in practice.
            throw new IllegalStateException(e);
        }
    }
}
