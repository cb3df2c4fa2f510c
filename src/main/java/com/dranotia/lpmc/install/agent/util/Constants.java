/*
 * Holds the fixed service identifiers each OS command factory returns from getServicesList: a
 * launch daemon label for macOS, a service name for Windows and a unit name ending in .service for
 * Linux, with a map from the macOS label to its short service name.
 */
package com.dranotia.lpmc.install.agent.util;

import java.util.List;
import java.util.Map;

/**
 * Class which encapsulates various constants used across the service.
 *
 */
public class Constants {

    public static final String MAC_LPMC_UNIVERSAL_SERVICE_LAUNCH_DAEMON_NAME = "com.dranotia.lpmc.universal.service";

    public static final String MAC_LPMC_UNIVERSAL_SERVICE_NAME = "lpmc-universal-service";

    private Constants() {
    }

    /**
     * List.of and Map.of give unmodifiable collections, so callers can't change these shared lists
     * and map.
     */
    public static final List<String> MAC_LAUNCH_DAEMONS = List.of(MAC_LPMC_UNIVERSAL_SERVICE_LAUNCH_DAEMON_NAME);

    public static final Map<String, String> MAC_LAUNCH_DAEMON_TO_SERVICE_MAP
            = Map.of(MAC_LPMC_UNIVERSAL_SERVICE_LAUNCH_DAEMON_NAME,
            MAC_LPMC_UNIVERSAL_SERVICE_NAME);

    public static final String WIN_LPMC_UNIVERSAL_SERVICE_NAME = "lpmc_universal_service";

    public static final List<String> WIN_SERVICE_NAMES = List.of(WIN_LPMC_UNIVERSAL_SERVICE_NAME);

    public static final String LINUX_LPMC_UNIVERSAL_SERVICE_NAME = "lpmc-universal-service.service";

    public static final List<String> LINUX_SERVICE_NAMES = List.of(LINUX_LPMC_UNIVERSAL_SERVICE_NAME);
}
