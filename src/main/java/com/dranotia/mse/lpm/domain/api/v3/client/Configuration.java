/*
 * Root client configuration that ties together direct print, server, serverless, offline print and
 * print assignment settings under one id; equality compares every field.
 */
package com.dranotia.mse.lpm.domain.api.v3.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dranotia.mse.lpm.domain.api.v3.printassignments.PrintAssignment;

import java.io.Serializable;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
@EqualsAndHashCode
public class Configuration implements Serializable {

    private UUID id;
    /**
     * A boxed Integer, so a missing value stays null and is left out of the output.
     */
    private Integer clientCallHomeFrequencyInHours;
    private DirectPrintConfiguration directPrintConfiguration;
    private LPMServerSettings lPMServerSettings;
    private LPMServerlessSettings lPMServerlessSettings;
    private OfflinePrintConfiguration offlinePrintConfig;
    private PrintAssignment printAssignment;

}
