/*
 * Binds five child elements, OutputBin, Stapling, HolePunchLocation, HolePunchNumber and
 * FoldFinish, each to a ValueAndLockAttribute field. Jackson matches each one by the localName on
 * its field, not by the Java field name.
 */
package com.dranotia.lpmc.universal.commons.models.printer;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Getter;
import lombok.Setter;

/**
 * Setters for all five fields come from this class annotation, and getters come from the
 * annotations on each field, so a new field without its own Getter gets no getter method.
 */
@Setter
public class FinishingSettings {

    @Getter
    @JacksonXmlElementWrapper(localName = "OutputBin")
    @JacksonXmlProperty(localName = "OutputBin")
    private ValueAndLockAttribute outputBin;

    @Getter
    @JacksonXmlElementWrapper(localName = "Stapling")
    @JacksonXmlProperty(localName = "Stapling")
    private ValueAndLockAttribute stapling;

    @Getter
    @JacksonXmlElementWrapper(localName = "HolePunchLocation")
    @JacksonXmlProperty(localName = "HolePunchLocation")
    private ValueAndLockAttribute holePunchLocation;

    @Getter
    @JacksonXmlElementWrapper(localName = "HolePunchNumber")
    @JacksonXmlProperty(localName = "HolePunchNumber")
    private ValueAndLockAttribute holePunchNumber;

    @Getter
    @JacksonXmlElementWrapper(localName = "FoldFinish")
    @JacksonXmlProperty(localName = "FoldFinish")
    private ValueAndLockAttribute foldFinish;
}
