/*
 * Models an assignment that groups storage clients, given either as an id list or as full client
 * objects, along with its type, organization, name and user. Jackson omits null fields. The
 * class-level constraint applies the assignment validator. Two instances count as equal whenever
 * their ids match, however their other fields differ.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.clients.assignments;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonView;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.StorageClient;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.assignments.validation.annotations.ValidStorageClientAssignment;
import com.dranotia.mse.lpm.domain.api.v3.jview.DataView;
import com.dranotia.mse.lpm.domain.api.v3.users.User;

import jakarta.validation.Valid;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = "id")
@JsonInclude(JsonInclude.Include.NON_NULL)
@ValidStorageClientAssignment
public class StorageClientAssignment {
    @Valid private UUID id;
    /**
     * Unlike the fields below, this list has no JsonView. The validator accepts the assignment if
     * either this list or storageClientList is non-empty.
     */
    private List<UUID> storageClientIdList;
    @JsonView(DataView.ResponseView.class) private List<StorageClient> storageClientList;
    @JsonView(DataView.ResponseView.class) private StorageClientAssignmentType storageAssignmentType;
    @JsonView(DataView.ResponseView.class) private UUID organizationId;
    @JsonView(DataView.ResponseView.class) private String name;
    @JsonView(DataView.ResponseView.class) private User user;
}
