/*
 * Binds two child elements, JobDuplex and DuplexType, to ValueAndLockAttribute fields through the
 * localName on each field. Lombok generates both accessors, and an element missing from the input
 * leaves its field null.
 */
package com.dranotia.lpmc.universal.commons.models.printer;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Getter;
import lombok.Setter;

public class Duplex {

    @Getter
    @Setter
    @JacksonXmlElementWrapper(localName = "JobDuplex")
    @JacksonXmlProperty(localName = "JobDuplex")
    private ValueAndLockAttribute jobDuplex;

    @Getter
    @Setter
    @JacksonXmlElementWrapper(localName = "DuplexType")
    @JacksonXmlProperty(localName = "DuplexType")
    private ValueAndLockAttribute duplexType;
}
