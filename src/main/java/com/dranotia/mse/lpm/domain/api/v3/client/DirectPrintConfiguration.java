/*
 * Direct print settings: shared print setting details, listener port, driver name and the list of
 * direct printers.
 */
package com.dranotia.mse.lpm.domain.api.v3.client;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
@EqualsAndHashCode
public class DirectPrintConfiguration implements Serializable {
private AllPrintSettingDetails  allPrintSettingDetails;
private String eSFDirectPrintListenerPort;
private String driverName;
/**
 * Each element is a DirectPrinter, so list equality depends on the equals that DirectPrinter
 * inherits from Printer.
 */
private List<DirectPrinter> printers;
}
