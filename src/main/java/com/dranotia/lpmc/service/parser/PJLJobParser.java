/*
 * Pulls the user name out of a PJL print job header by reading the bytes as text, line by line. It
 * stops at the first line that has neither a PJL command nor the UEL marker. It also stops at the
 * SET USERNAME line and keeps the text between that line's first and last double quote. It returns
 * null when no name is found or reading fails.
 */
package com.dranotia.lpmc.service.parser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PJLJobParser implements JobParser {

    private final Logger logger = LogManager.getLogger();
    private static final String UEL = "12345X";
    private static final String PJL_COMMAND = "@PJL";
    private static final String PJL_USERNAME_CMD = "@PJL SET USERNAME";


    /**
     * Parses byte data and returns username
     *
     * @param jobData job data as byte array to be parsed
     */
    @Override
    public String getUsername(final byte[] jobData) {

        String userName = null;

        ByteArrayInputStream stream = new ByteArrayInputStream(jobData);
        InputStreamReader streamReader = new InputStreamReader(stream);
        BufferedReader bufferedReader = new BufferedReader(streamReader);

        try {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // A line without '@PJL' or the UEL marker ends the header, or shows the data is
                // not PJL, so scanning stops with the result still null.
                if (!line.contains(PJL_COMMAND) && !line.contains(UEL)) {
                    logger.debug("Data captured is not a print job. {}", line);
                    break;
                } else if (line.contains(PJL_USERNAME_CMD)) {
                    // Example: for @PJL SET USERNAME = "user1", idx1 lands just past the first
                    // quote and idx2 on the last, giving user1. With no quotes, idx1 is 0 and idx2
                    // is -1, and with a single quote idx2 is idx1 - 1, so null is kept.
                    int idx1 = line.indexOf('\"') + 1;
                    int idx2 = line.lastIndexOf('\"');
                    if (idx2 >= idx1) {
                        userName = line.substring(idx1, idx2);
                    }
                    break;
                }
            }
            bufferedReader.close();
            streamReader.close();
            stream.close();
        } catch (IOException e) {
            logger.error("Failed to parse job", e);
        }

        return userName;

    }

}
