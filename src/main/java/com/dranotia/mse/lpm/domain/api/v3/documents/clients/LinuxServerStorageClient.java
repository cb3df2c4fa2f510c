package com.dranotia.mse.lpm.domain.api.v3.documents.clients;

import com.dranotia.mse.lpm.domain.api.v3.policies.values.HybridStorageType;

import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
public class LinuxServerStorageClient extends StorageClient {

    /**
     * Final, so Lombok generates no setter for it; every instance reports LINUX.
     */
    private final HybridStorageType type = HybridStorageType.LINUX;
}
