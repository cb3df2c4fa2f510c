/*
 * Server-mode settings that wrap only capture settings, with value equality and null output
 * omitted.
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
public class LPMServerSettings implements Serializable {
    private CaptureSettings captureSettings;
}
