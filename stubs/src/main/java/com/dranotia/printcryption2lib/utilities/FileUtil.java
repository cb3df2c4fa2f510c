// Stand-in for the maker's PrintCryption2 library (not available): file copy and delete helpers.
package com.dranotia.printcryption2lib.utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {

    private static final Logger logger = LoggerFactory.getLogger(FileUtil.class);

    private FileUtil() {
    }

    /**
     * Copies the input to the end of stream and closes the output. The input is left open for the
     * caller.
     */
    public static void writeToFile(InputStream inputStream, OutputStream outputStream) throws IOException {
        try (outputStream) {
            inputStream.transferTo(outputStream);
        }
    }

    /**
     * Failures are logged, not thrown, so this is safe in a finally block.
     */
    public static boolean deleteFile(String path) {
        boolean deleted = new File(path).delete();
        if (!deleted) {
            logger.warn("Could not delete file {}", path);
        }
        return deleted;
    }
}
