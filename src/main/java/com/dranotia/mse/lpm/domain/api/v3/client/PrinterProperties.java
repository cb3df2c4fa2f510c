/*
 * Holds a printer's default job options, keyed by a UUID: the copy count plus duplex, hole-punch,
 * staple and colour choices typed by the parsing library's constants. Null options are dropped
 * from the JSON. With no equals override, instances compare by identity.
 */
package com.dranotia.mse.lpm.domain.api.v3.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dranotia.lpm.parsing.library.parser.constants.Duplex;
import com.dranotia.lpm.parsing.library.parser.constants.HolePunch;
import com.dranotia.lpm.parsing.library.parser.constants.Rendermode;
import com.dranotia.lpm.parsing.library.parser.constants.Staple;

import java.io.Serializable;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/**
 * PrinterProperties
 * <p>
 */
@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrinterProperties implements Serializable {
    private static final long serialVersionUID = 98722325435345L;
    private UUID id;
    /**
     * Boxed Integer, so an unset count stays null and is omitted on write rather than sent as
     * zero.
     */
    private Integer copies;
    private Duplex duplex;
    private HolePunch holePunch;
    private Staple staple;
    /**
     * The colour choice uses the Rendermode type, but it appears in the JSON under the name color.
     */
    private Rendermode color;
}
