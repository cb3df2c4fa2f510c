/*
 * Shared constants for keystore and client secret lookup, authorization headers, print job
 * handling and the system tray monitor interval; the class holds no state.
 */
package com.dranotia.lpmc.util;

public final class Constants {
    public static final String KEYSTORE_NAME = "keystore.jks";
    public static final String LPMC_CLIENT = "lpmc.client";
    public static final String LPMC_CLIENT_SECRET_ALIAS = "lpmc_client_secret";
    public static final String AUTHORIZATION = "Authorization";
    public static final String DEFAULT_OFFLINE_AUTHORIZATION = "Offline";

    // Common Constants
    public static final long MILLISECONDS_PER_SECOND = 1_000L;

    // PrintJobManagement Constants
    public static final int WAIT_TIME_FOR_ACTIVE_JOB_LOGOUT_EVENT_IN_SECONDS = 5;
    public static final String JSON_FILE_EXTENSION = ".json";
    public static final String IPP_TEMP_JOB_PART_PATH = "Processing";
    public static final int MAX_JOB_RETRY_COUNT = 2;

    /**
     * 2 * 60 gives 120 seconds; the Windows tray monitor multiplies this by 1000 and sleeps 120000
     * ms before each launch, including the first.
     */
    public static final long SYSTEM_TRAY_MONITOR_INTERVAL_IN_SECONDS = 2 * 60;
    // Private constructor to prevent instantiation
    private Constants() {
        // Throwing instead of leaving the body empty also blocks instantiation through reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
