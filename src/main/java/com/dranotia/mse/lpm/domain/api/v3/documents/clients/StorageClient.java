/*
 * Abstract base for storage clients that Jackson reads polymorphically: the existing "type"
 * property picks the concrete subclass, and because it stays visible the same value is also kept
 * on the instance. Each subclass supplies getType. Fields marked with the response view are only
 * written when that view is active.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.clients;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonView;
import com.dranotia.mse.lpm.domain.api.v3.documents.Document;
import com.dranotia.mse.lpm.domain.api.v3.jview.DataView;
import com.dranotia.mse.lpm.domain.api.v3.policies.values.HybridStorageType;

import jakarta.validation.Valid;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type",
        visible = true)
@JsonSubTypes({
    // These names are matched against the "type" value in incoming JSON; a value not listed here
    // cannot be resolved to a subclass.
    @JsonSubTypes.Type(value = OptraStorageClient.class, name = "optra"),
    @JsonSubTypes.Type(value = WindowsServerStorageClient.class, name = "windows"),
    @JsonSubTypes.Type(value = LinuxServerStorageClient.class, name = "linux"),
    @JsonSubTypes.Type(value = PrinterHDDStorageClient.class, name = "printerHDD"),
    @JsonSubTypes.Type(value = WorkstationStorageClient.class, name = "workstation")
})
public abstract class StorageClient extends ThinClient {
    @Valid
    private UUID id;
    private String deviceId;
    private String deviceName;
    private String ipAddress;
    private String macAddress;
    @JsonView(DataView.ResponseView.class)
    private String fileStorageUrl;
    private Double freeDiskSpace;
    private Double totalDiskSpace;
    private Double reservedDiskSpace;
    @JsonView(DataView.ResponseView.class)
    private StorageClient mirror;
    @JsonView(DataView.ResponseView.class)
    private List<StorageClient> parent;
    @JsonView(DataView.ResponseView.class)
    private Set<Document> documentsToKeep;
    @JsonView(DataView.ResponseView.class)
    private Set<Document> documentsToMirror;
    @JsonView(DataView.ResponseView.class)
    private StorageClientStatus status;
    private Integer port;

    // With EXISTING_PROPERTY, Jackson writes no type id of its own, so this getter's value is what
    // appears as "type" in output JSON.
    public abstract HybridStorageType getType();
    
    // Sets only the id; every other field stays null.
    public StorageClient(UUID id) {
        this.setId(id);
    }
    
    public StorageClient updateFileStorageUrl(String fileStorageUrl, UUID organizationId, UUID userId) {
        this.fileStorageUrl = String.format(fileStorageUrl, this.getIpAddress(), this.getPort(), organizationId, userId);
        return this;
    }
    
}
