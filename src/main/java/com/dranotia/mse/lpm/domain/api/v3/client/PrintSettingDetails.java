/*
 * Holds string-valued print routing settings (loopback port and its name, queue name, destination
 * IP and true-up data), compared field by field, with null fields left out of the JSON.
 */
package com.dranotia.mse.lpm.domain.api.v3.client;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * PrintSettingDetails
 * <p>
 */
@Getter
@Setter
@EqualsAndHashCode
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PrintSettingDetails implements Serializable {
    private String loopbackPort;
    private String loopbackPortName;
    private String printQueueName;
    private String destIPAddress;
    private String trueUpData;
}
