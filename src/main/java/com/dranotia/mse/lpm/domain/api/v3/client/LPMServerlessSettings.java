/*
 * Serverless-mode settings that combine capture and release settings with a certificate validation
 * mode.
 */
package com.dranotia.mse.lpm.domain.api.v3.client;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
@EqualsAndHashCode
public class LPMServerlessSettings implements Serializable {
    private CaptureSettings captureSettings;
    private ReleaseSettings releaseSettings;
    /**
     * Kept as a free-form string, so no set of allowed values is enforced here.
     */
    private String certificateValidationMode;
}
