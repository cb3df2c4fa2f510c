/*
 * Assembles a StorageClient step by step. A constructor either creates the subclass that matches a
 * HybridStorageType or wraps an existing client. Each setter writes straight into that single
 * instance and returns the builder for chaining, and build hands back the same instance. No copy
 * is made, so setter calls made after build still change the client already returned.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.clients;

import com.dranotia.mse.lpm.domain.api.v3.policies.values.HybridStorageType;

import java.util.UUID;

public class StorageClientBuilder {

    private StorageClient storageClient;

    public StorageClientBuilder(HybridStorageType hybridStorageType) {
        // A type with no case here leaves storageClient null; every later setter then throws
        // NullPointerException and build returns null. A null argument makes the switch itself
        // throw NullPointerException.
        switch (hybridStorageType) {
            case OPTRA:
                this.storageClient = new OptraStorageClient();
                break;
            case PRINTER_HDD:
                this.storageClient = new PrinterHDDStorageClient();
                break;
            case WORKSTATION:
                this.storageClient = new WorkstationStorageClient();
                break;
            case LINUX:
                this.storageClient = new LinuxServerStorageClient();
                break;
            case WINDOWS:
                this.storageClient = new WindowsServerStorageClient();
                break;
            default:
                break;
        }
    }

    /**
     * Wraps the given client without copying it, so the setters modify the caller's object
     * directly.
     */
    public StorageClientBuilder(StorageClient storageClient) {
        this.storageClient = storageClient;
    }

    /**
     * Returns the held instance itself, or null when the type constructor matched no case.
     */
    public StorageClient build() {
        return this.storageClient;
    }

    public StorageClientBuilder setId(UUID id) {
        this.storageClient.setId(id);
        return this;
    }

    public StorageClientBuilder setDeviceId(String deviceId) {
        this.storageClient.setDeviceId(deviceId);
        return this;
    }

    public StorageClientBuilder setDeviceName(String deviceName) {
        this.storageClient.setDeviceName(deviceName);
        return this;
    }

    public StorageClientBuilder setIpAddress(String ipAddress) {
        this.storageClient.setIpAddress(ipAddress);
        return this;
    }

    public StorageClientBuilder setMacAddress(String macAddress) {
        this.storageClient.setMacAddress(macAddress);
        return this;
    }

    public StorageClientBuilder setFreeDiskSpace(Double freeDiskSpace) {
        this.storageClient.setFreeDiskSpace(freeDiskSpace);
        return this;
    }

    public StorageClientBuilder setTotalDiskSpace(Double totalDiskSpace) {
        this.storageClient.setTotalDiskSpace(totalDiskSpace);
        return this;
    }

    /**
     * Stores the given reference as is, so the mirror is shared with the caller.
     */
    public StorageClientBuilder setMirror(StorageClient mirror) {
        this.storageClient.setMirror(mirror);
        return this;
    }

    public StorageClientBuilder setStatus(StorageClientStatus status) {
        this.storageClient.setStatus(status);
        return this;
    }

    public StorageClientBuilder setPort(Integer port) {
        this.storageClient.setPort(port);
        return this;
    }

    public StorageClientBuilder setReservedDiskSpace(Double reservedDiskSpace) {
        this.storageClient.setReservedDiskSpace(reservedDiskSpace);
        return this;
    }
}
