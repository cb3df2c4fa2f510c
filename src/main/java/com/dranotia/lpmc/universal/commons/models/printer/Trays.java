/*
 * Lists the paper input sources a printer may have: trays 2 to 5, the MPFeeder, the manual
 * envelope and manual feeders, the envelope feeder and an RFID tray. Each source is read from a
 * child element of the same name as a value with lock attributes. A source whose element is absent
 * stays null, so callers must check each field before reading it.
 */
package com.dranotia.lpmc.universal.commons.models.printer;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Trays {
    @JacksonXmlElementWrapper(localName = "Tray2")
    @JacksonXmlProperty(localName = "Tray2")
    private ValueAndLockAttribute tray2;
    @JacksonXmlElementWrapper(localName = "Tray3")
    @JacksonXmlProperty(localName = "Tray3")
    private ValueAndLockAttribute tray3;
    @JacksonXmlElementWrapper(localName = "Tray4")
    @JacksonXmlProperty(localName = "Tray4")
    private ValueAndLockAttribute tray4;
    @JacksonXmlElementWrapper(localName = "Tray5")
    @JacksonXmlProperty(localName = "Tray5")
    private ValueAndLockAttribute tray5;
    /**
     * The field name differs from the element name MPFeeder, and the JacksonXmlProperty localName
     * is what keeps them linked.
     */
    @JacksonXmlElementWrapper(localName = "MPFeeder")
    @JacksonXmlProperty(localName = "MPFeeder")
    private ValueAndLockAttribute mpFeeder;
    @JacksonXmlElementWrapper(localName = "ManualEnvelope")
    @JacksonXmlProperty(localName = "ManualEnvelope")
    private ValueAndLockAttribute manualEnvelope;
    @JacksonXmlElementWrapper(localName = "ManualFeeder")
    @JacksonXmlProperty(localName = "ManualFeeder")
    private ValueAndLockAttribute manualFeeder;
    @JacksonXmlElementWrapper(localName = "EnvelopeFeeder")
    @JacksonXmlProperty(localName = "EnvelopeFeeder")
    private ValueAndLockAttribute envelopeFeeder;
    @JacksonXmlElementWrapper(localName = "RFIDTray")
    @JacksonXmlProperty(localName = "RFIDTray")
    private ValueAndLockAttribute rfidTray;
}
