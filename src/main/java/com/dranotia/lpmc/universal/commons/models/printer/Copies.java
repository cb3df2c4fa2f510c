/*
 * Binds an element that carries a lockSupport attribute and three children, NumCopies, Collate and
 * LastPageFirst, each mapped to a ValueAndLockAttribute.
 */
package com.dranotia.lpmc.universal.commons.models.printer;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Getter;
import lombok.Setter;

public class Copies {

    /**
     * With isAttribute set and no localName, Jackson reads and writes this as an XML attribute
     * named after the property, lockSupport, and keeps it as a raw string.
     */
    @JacksonXmlProperty(isAttribute = true)
    @Getter
    @Setter
    private String lockSupport;  

    @Getter
    @Setter
    @JacksonXmlElementWrapper(localName = "NumCopies")
    @JacksonXmlProperty(localName = "NumCopies")
    private ValueAndLockAttribute numCopies;

    @Getter
    @Setter
    @JacksonXmlElementWrapper(localName = "Collate")
    @JacksonXmlProperty(localName = "Collate")
    private ValueAndLockAttribute collate;

    @Getter
    @Setter
    @JacksonXmlElementWrapper(localName = "LastPageFirst")
    @JacksonXmlProperty(localName = "LastPageFirst")
    private ValueAndLockAttribute lastPageFirst;
}
