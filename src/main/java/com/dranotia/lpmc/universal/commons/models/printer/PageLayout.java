/*
 * Binds a Normal element to a ValueAndLockAttribute and an NUpSettings element to a nested
 * NUpSettings object holding PagesPerSheetSetting and PagesPerSheet. Callers must null-check
 * nupSettings before they read through it.
 */
package com.dranotia.lpmc.universal.commons.models.printer;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Getter;
import lombok.Setter;

public class PageLayout {

    @Getter
    @Setter
    @JacksonXmlElementWrapper(localName = "Normal")
    @JacksonXmlProperty(localName = "Normal")
    private ValueAndLockAttribute normal;

    @Getter
    @Setter
    @JacksonXmlElementWrapper(localName = "NUpSettings")
    @JacksonXmlProperty(localName = "NUpSettings")
    private NUpSettings nupSettings;
}
