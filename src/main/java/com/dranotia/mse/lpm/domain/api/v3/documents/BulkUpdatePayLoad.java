/*
 * Request body for a bulk document update: one storage client plus the set of documents to update,
 * with getters, setters, and both no-argument and all-argument constructors.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents;

import com.dranotia.mse.lpm.domain.api.v3.documents.clients.StorageClient;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class BulkUpdatePayLoad {
    private StorageClient storageClient;
    private Set<Document> documents;
}
