package com.dranotia.lpmc.universal.commons.network.utility;

import com.dranotia.lpmc.universal.commons.network.selector.NetworkSelector;
import com.dranotia.lpmc.universal.commons.network.selector.NetworkSelectorImpl;
import com.dranotia.lpmc.universal.commons.network.selector.SelectedNetwork;

import java.net.InetAddress;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Singleton class for calculating local IpAddress and other network functions.
 */
public class NetUtils {

    private static final Logger LOGGER = LogManager.getLogger(NetUtils.class);

    private static NetUtils instance = null;
    /**
     * The settings here persist across refreshes; only the result fields are reset.
     */
    SelectedNetwork selectedNetwork = new SelectedNetwork();
    private static final int MAX_RETRIES_TO_FETCH_IP = 3;

    private NetUtils() {
    }

    public static synchronized NetUtils getInstance() {
        if (instance == null) {
            instance = new NetUtils();
        }

        return instance;
    }

    public void setPrioritizeVPN(boolean prioritizeVPN) {
        LOGGER.info("prioritizeVPN: {}", prioritizeVPN);
        selectedNetwork.prioritizeVPN = prioritizeVPN;
    }

    public void setFilterAutoIPAddresses(boolean filterAutoIPAddresses) {
        LOGGER.info("filterAutoIPAddresses: {}", filterAutoIPAddresses);
        selectedNetwork.filterAutoIPAddresses = filterAutoIPAddresses;
    }

    /**
     * Appends rather than replaces, so repeated calls accumulate entries, duplicates included.
     */
    public void setIncludedSubnets(List<String> includedSubnets) {
        this.selectedNetwork.includedSubnets.addAll(includedSubnets);
    }

    public void setExcludedSubnets(List<String> excludedSubnets) {
        this.selectedNetwork.excludedSubnets.addAll(excludedSubnets);
    }

    /**
     * Any failure is logged. The results stay as reset, so callers see null.
     */
    private void refresh() {
        try {
            resetDefaults();
            NetworkSelector networkSelector = new NetworkSelectorImpl();
            this.selectedNetwork = networkSelector.select(selectedNetwork);
        } catch (Exception e) {
            LOGGER.error("Failed to refresh network", e);
        }
    }

    /**
     * Clears only the results. The flags and subnet lists are kept.
     */
    private synchronized void resetDefaults() {
        this.selectedNetwork.inetAddress = null;
        this.selectedNetwork.macAddress = null;
        this.selectedNetwork.networkInterface = null;
        this.selectedNetwork.highestMTU = 0;
    }

    /**
     * Method to retrieve local ip address of the network interface with auto-discovery of best network.
     * It makes MAX_RETRIES_TO_FETCH_IP of attempts to get the local IP Address of the auto-discovered network.
     *
     * @return the local IP address
     * @throws IllegalStateException if no IP address could be found
     */
    public synchronized String getLocalIpAddress() throws IllegalStateException {
        // Up to 3 full rescans, with no delay between them.
        int count = 0;
        String ipAddress = null;
        do {
            refresh();
            if (this.selectedNetwork.inetAddress != null) {
                ipAddress = this.selectedNetwork.inetAddress.getHostAddress();
            }
            count++;
        } while (ipAddress == null && count < MAX_RETRIES_TO_FETCH_IP);
        if(ipAddress == null) {
            //Throw this exception if unable to get the IP address after attempting every time.
            throw new IllegalStateException("Could not get local IP address after " +
                    MAX_RETRIES_TO_FETCH_IP + " attempts");
        }
        return ipAddress;
    }

    /**
     * @return the local hostname
     */
    public String getLocalHostname() {
        InetAddress local = null;
        try {
            local = InetAddress.getLocalHost();
        } catch (Exception e) {
            LOGGER.error(e);
        }
        // Returns "" when the local host lookup fails.
        return null == local ? "" : local.getHostName();
    }

    /**
     * Returns null when no interface was selected.
     */
    public synchronized String getLocalMacAddress() {
        refresh();
        return this.selectedNetwork.macAddress;
    }
}
