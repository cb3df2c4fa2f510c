/*
 * Root of the profile XML: a version attribute and a single PrinterProfile child, through which
 * ProfileData, properties and defaults are reached.
 */
package com.dranotia.lpmc.universal.commons.models.printer;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class PrinterProfiles {
    @JacksonXmlProperty(isAttribute = true)
    private String version;
    @JacksonXmlElementWrapper(localName = "PrinterProfile")
    @JacksonXmlProperty(localName = "PrinterProfile")
    private PrinterProfile printerProfile;

}
