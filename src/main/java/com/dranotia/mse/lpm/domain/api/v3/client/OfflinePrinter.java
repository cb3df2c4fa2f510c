/*
 * Marks a printer as offline while reusing all Printer fields, its assetId-based equality and its
 * ipAddress ordering, and adds no fields of its own.
 */
package com.dranotia.mse.lpm.domain.api.v3.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * OfflinePrinter offline printers details to be fetch.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfflinePrinter extends Printer implements Comparable<Printer>, Serializable {
    private static final long serialVersionUID = -7638742938472394729L;
}
