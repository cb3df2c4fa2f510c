/*
 * Contract for extracting the submitting user's name from raw print job bytes.
 */
package com.dranotia.lpmc.service.parser;

public interface JobParser {
    String getUsername(byte[] jobData);
}
