package com.dranotia.mse.lpm.domain.api.v1.client;

import com.dranotia.mse.lpm.domain.api.v3.documents.clients.StorageClient;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Reports a failed job on a storage client: the error text, the HTTP status code received and the
 * storage client it came from.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class JobErrorMessage {

    private String message;

    private int statusCode;

    private StorageClient storageClient;
}
