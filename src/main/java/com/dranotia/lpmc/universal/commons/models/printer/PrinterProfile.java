/*
 * Models one printer profile. Name and version are attributes of the profile element, while
 * printer object, model, data stream and long description are child elements carrying value and
 * lock attributes. ProfileData nests the properties and defaults, and an absent attribute or
 * element leaves its field null.
 */
package com.dranotia.lpmc.universal.commons.models.printer;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class PrinterProfile {
    /**
     * Kept as raw text; nothing in this class checks its format.
     */
    @JacksonXmlProperty(isAttribute = true)
    private String name;
    @JacksonXmlProperty(isAttribute = true)
    private String version;
    @JacksonXmlElementWrapper(localName = "PrinterObject")
    @JacksonXmlProperty(localName = "PrinterObject")
    private ValueAndLockAttribute printerObject;
    @JacksonXmlElementWrapper(localName = "PrinterModel")
    @JacksonXmlProperty(localName = "PrinterModel")
    private ValueAndLockAttribute printerModel;
    @JacksonXmlElementWrapper(localName = "DataStream")
    @JacksonXmlProperty(localName = "DataStream")
    private ValueAndLockAttribute dataStream;
    @JacksonXmlElementWrapper(localName = "LongDescription")
    @JacksonXmlProperty(localName = "LongDescription")
    private ValueAndLockAttribute longDescription;
    @JacksonXmlElementWrapper(localName = "ProfileData")
    @JacksonXmlProperty(localName = "ProfileData")
    private ProfileData profileData;
}
