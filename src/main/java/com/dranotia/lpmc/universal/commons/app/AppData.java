/*
 * Keeps one process-wide instance of application settings: an application id, a print driver and
 * an organization id, plus a storage client held in memory only. getInstance() creates the
 * instance lazily, while getInstance(Object) merges a deserialized copy into it, so references
 * already handed out stay current.
 */
package com.dranotia.lpmc.universal.commons.app;

import com.dranotia.mse.lpm.domain.api.v3.documents.clients.StorageClient;

import java.io.Serializable;

public class AppData implements Serializable {
    private static final long serialVersionUID = 6483204991835796534L;
    private static AppData instance;
    public String applicationId;
    public String printDriver;
    public String organizationId;
    /**
     * Transient, so serialization leaves it out and a freshly deserialized object has it null.
     */
    private transient StorageClient storageClient;

    private AppData() {
    }

    public static synchronized AppData getInstance() {
        if (instance == null) {
            instance = new AppData();
        }
        return instance;
    }

    /**
     * When an instance exists, only the three string fields are copied from the argument and the
     * storage client is kept. With no instance, the argument itself becomes the singleton. A null
     * argument creates an empty instance only if none exists.
     */
    public static AppData getInstance(Object appDataObj) {
        if (appDataObj != null) {
            AppData appData = (AppData) appDataObj;
            if (instance != null) {
                instance.applicationId = appData.applicationId;
                instance.printDriver = appData.printDriver;
                instance.organizationId = appData.organizationId;
            } else {
                instance = appData;
            }
        } else if (instance == null) {
            instance = new AppData();
        }
        return instance;
    }

    public StorageClient getStorageClient() {
        return storageClient;
    }

    public void setStorageClient(StorageClient storageClient) {
        this.storageClient = storageClient;
    }

    /**
     * Updates only an existing client that already has a device id, and returns that same object;
     * otherwise it throws UnsupportedOperationException.
     */
    public StorageClient updateStorageClient(String deviceName, String ipAddress, Integer port, String macAddress, Double freeDiskSpace, Double totalDiskSpace) {
        if (this.storageClient != null && this.storageClient.getDeviceId() != null) {
            this.storageClient.setDeviceName(deviceName);
            this.storageClient.setIpAddress(ipAddress);
            this.storageClient.setMacAddress(macAddress);
            this.storageClient.setFreeDiskSpace(freeDiskSpace);
            this.storageClient.setTotalDiskSpace(totalDiskSpace);
            this.storageClient.setPort(port);
            return this.storageClient;
        }

        throw new UnsupportedOperationException("Unable to update. Storage Client does not exists!");
    }
}
