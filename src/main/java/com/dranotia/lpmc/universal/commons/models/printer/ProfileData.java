/*
 * Links a profile to its two sections, the printer properties and the printer defaults, each read
 * from a child element of the same name and left null when that element is absent.
 */
package com.dranotia.lpmc.universal.commons.models.printer;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class ProfileData {
    @JacksonXmlElementWrapper(localName = "PrinterProperties")
    @JacksonXmlProperty(localName = "PrinterProperties")
    private PrinterProperties printerProperties;
    @JacksonXmlElementWrapper(localName = "PrinterDefaults")
    @JacksonXmlProperty(localName = "PrinterDefaults")
    private PrinterDefaults printerDefaults;

}
