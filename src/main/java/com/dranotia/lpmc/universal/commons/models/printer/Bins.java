/*
 * Binds an XML element with up to twelve children, Bin1 through Bin12, each read into or written
 * from its own ValueAndLockAttribute field by Jackson's XML data binding. A BinN element missing
 * from the input leaves its field null, and the class holds nothing beyond these twelve
 * references.
 */
package com.dranotia.lpmc.universal.commons.models.printer;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Getter;
import lombok.Setter;

/**
 * Lombok generates a setter for every field from this class-level annotation, but each getter
 * comes from the annotation on its own field, so a new field needs its own Getter to be readable.
 */
@Setter
public class Bins {
    /**
     * The localName, not the Java field name, sets the XML element name, so input must match Bin1
     * exactly, including case.
     */
    @JacksonXmlElementWrapper(localName = "Bin1")
    @JacksonXmlProperty(localName = "Bin1")
    @Getter private ValueAndLockAttribute bin1;

    @JacksonXmlElementWrapper(localName = "Bin2")
    @JacksonXmlProperty(localName = "Bin2")
    @Getter private ValueAndLockAttribute bin2;

    @JacksonXmlElementWrapper(localName = "Bin3")
    @JacksonXmlProperty(localName = "Bin3")
    @Getter private ValueAndLockAttribute bin3;

    @JacksonXmlElementWrapper(localName = "Bin4")
    @JacksonXmlProperty(localName = "Bin4")
    @Getter private ValueAndLockAttribute bin4;

    @JacksonXmlElementWrapper(localName = "Bin5")
    @JacksonXmlProperty(localName = "Bin5")
    @Getter private ValueAndLockAttribute bin5;

    @JacksonXmlElementWrapper(localName = "Bin6")
    @JacksonXmlProperty(localName = "Bin6")
    @Getter private ValueAndLockAttribute bin6;

    @JacksonXmlElementWrapper(localName = "Bin7")
    @JacksonXmlProperty(localName = "Bin7")
    @Getter private ValueAndLockAttribute bin7;

    @JacksonXmlElementWrapper(localName = "Bin8")
    @JacksonXmlProperty(localName = "Bin8")
    @Getter private ValueAndLockAttribute bin8;

    @JacksonXmlElementWrapper(localName = "Bin9")
    @JacksonXmlProperty(localName = "Bin9")
    @Getter private ValueAndLockAttribute bin9;

    @JacksonXmlElementWrapper(localName = "Bin10")
    @JacksonXmlProperty(localName = "Bin10")
    @Getter private ValueAndLockAttribute bin10;

    @JacksonXmlElementWrapper(localName = "Bin11")
    @JacksonXmlProperty(localName = "Bin11")
    @Getter private ValueAndLockAttribute bin11;

    @JacksonXmlElementWrapper(localName = "Bin12")
    @JacksonXmlProperty(localName = "Bin12")
    @Getter private ValueAndLockAttribute bin12;
}
