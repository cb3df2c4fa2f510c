/*
 * Capture settings as two string fields, a loopback port and a print job file name format, with
 * value equality and null fields left out of JSON.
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
public class CaptureSettings implements Serializable {
    private String loopbackPort;
    private String printJobFileNameFormat;
}
