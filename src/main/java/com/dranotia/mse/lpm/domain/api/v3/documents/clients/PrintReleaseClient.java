package com.dranotia.mse.lpm.domain.api.v3.documents.clients;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dranotia.mse.lpm.domain.api.v3.users.User;

import java.util.List;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * As for StorageClient, Jackson picks the subclass from the existing "type" property, which must
 * hold one of the names below.
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type",
        visible = true)
@JsonSubTypes({
    @JsonSubTypes.Type(value = ChromePrintReleaseClient.class, name = "chrome"),
    @JsonSubTypes.Type(value = LpmcPrintReleaseClient.class, name = "lpmc")
})
public abstract class PrintReleaseClient {
    private String version;
    private UUID id;
    private List<User> users;
    /**
     * Null when the client reports no mode.
     */
    private PrintReleaseClientMode mode;

    // Written as "type", so each subclass must return the value its subtype name above stands for.
    public abstract PrintReleaseClientType getType();

    /**
     * Each subclass decides which of its fields must be set. Kept out of JSON, so no "valid"
     * property is written.
     */
    @JsonIgnore
    public abstract boolean isValid();

    public PrintReleaseClient(String version, UUID id, List<User> users) {
        this.setVersion(version);
        this.setId(id);
        this.setUsers(users);
    }

}
