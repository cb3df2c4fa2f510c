/*
 * Root of the XML document: Jackson reads or writes a top-level element named
 * ConfigurationProfiles, and its single PrinterProfiles child binds to the printerProfiles field.
 * Lombok generates both accessors.
 */
package com.dranotia.lpmc.universal.commons.models.printer;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
@JacksonXmlRootElement(localName = "ConfigurationProfiles")
public class ConfigurationProfiles {

    @JacksonXmlElementWrapper(localName = "PrinterProfiles")
    @JacksonXmlProperty(localName = "PrinterProfiles")
    private PrinterProfiles printerProfiles;

}
