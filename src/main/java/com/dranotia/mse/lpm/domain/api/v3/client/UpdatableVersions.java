/*
 * Reports the available client version string for Windows, Mac and Linux, leaving any unset one
 * out of the JSON.
 */
package com.dranotia.mse.lpm.domain.api.v3.client;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UpdatableVersions {

    public String availableWindowsVersion;
    public String availableMacVersion;
    public String availableLinuxVersion;


}
