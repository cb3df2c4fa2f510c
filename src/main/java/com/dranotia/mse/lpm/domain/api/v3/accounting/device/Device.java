/*
 * Identity and network details of one device, plus its capabilities, as a JSON-mapped bean; unset
 * fields are left out of the output.
 */
package com.dranotia.mse.lpm.domain.api.v3.accounting.device;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
public class Device {

    String serialNo;

    String ipAddress;

    String modelName;

    String hostName;

    String domainName;

    String macAddress;

    /**
     * Nested flags object; when null, the whole capabilities key is left out of the JSON.
     */
    Capabilities capabilities;
}
