package com.dranotia.lpmc.service.queuemanagement;

/**
 * Interface for managing print queues.
 * <p>
 * This interface defines the contract for creating and deleting print queues.
 * Implementations of this interface will provide the specific logic for handling
 * different types of print queues, such as IPP queues or other printing protocols.
 * </p>
 */
public interface QueueManager {

    /**
     * Interface fields are implicitly public, static and final. Implementations use this one
     * unqualified to point queues at the IPv4 loopback address.
     */
    String LOOPBACK_IP_ADDRESS = "127.0.0.1"; // Constant for loopback IP address


    /**
     * Creates the print queues as per the configuration settings.
     * <p>
     * Implementations should contain the logic necessary to create print queues based on the
     * configured settings and properties of the printing environment.
     * </p>
     */
    void createPrintQueues();

    /**
     * Deletes the existing print queues.
     * <p>
     * Implementations should contain the logic necessary to delete print queues that are no longer needed
     * or should be removed as per the configuration changes.
     * </p>
     */
    void deletePrintQueues();
}
