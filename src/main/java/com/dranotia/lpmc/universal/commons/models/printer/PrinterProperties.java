/*
 * Holds a profile's printer properties: a locksupport attribute and the installable options
 * element.
 */
package com.dranotia.lpmc.universal.commons.models.printer;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class PrinterProperties {

    /**
     * Binds only the all-lowercase attribute locksupport, because XML names are case-sensitive.
     */
    @JacksonXmlProperty(isAttribute = true)
    private String locksupport;
    @JacksonXmlElementWrapper(localName = "InstallableOptions")
    @JacksonXmlProperty(localName = "InstallableOptions")
    private InstallableOptions installableOptions;

}
