/*
 * Holds a count for a device name under an id, with Lombok generating the accessors and both
 * constructors.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.clients.assignments;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class StorageClientDeviceCount {
    private UUID id;
    private String deviceName;
    private Long count;
}
