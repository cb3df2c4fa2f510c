/*
 * Groups the Trays, Bins, FinishingOptions and DuplexUnit children. The first three bind to nested
 * model objects, and DuplexUnit binds directly to a ValueAndLockAttribute. Jackson descends
 * through these nested objects when it reads, so an absent child element leaves its whole branch
 * null.
 */
package com.dranotia.lpmc.universal.commons.models.printer;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Getter;
import lombok.Setter;

@Setter
public class InstallableOptions {

    @JacksonXmlElementWrapper(localName = "Trays")
    @JacksonXmlProperty(localName = "Trays")
    @Getter private Trays trays;

    @JacksonXmlElementWrapper(localName = "Bins")
    @JacksonXmlProperty(localName = "Bins")
    @Getter private Bins bins;

    @JacksonXmlElementWrapper(localName = "FinishingOptions")
    @JacksonXmlProperty(localName = "FinishingOptions")
    @Getter private FinishingOptions finishingOptions;

    @JacksonXmlElementWrapper(localName = "DuplexUnit")
    @JacksonXmlProperty(localName = "DuplexUnit")
    @Getter private ValueAndLockAttribute duplexUnit;
}
