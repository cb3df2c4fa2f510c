/*
 * A concrete Printer subtype with no members of its own; its fields and the compareTo required by
 * Comparable come from Printer.
 */
package com.dranotia.mse.lpm.domain.api.v3.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DirectPrinter extends Printer implements Comparable<Printer>, Serializable {

    private static final long serialVersionUID = -7638742938472394897L;
}
