/*
 * Binds the paper part of a printer's defaults to XML: size, source and media type as elements
 * carrying value and lock attributes, plus a nested resizing group.
 */
package com.dranotia.lpmc.universal.commons.models.printer;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class PaperSettings {
    @JacksonXmlElementWrapper(localName = "PaperSize")
    private ValueAndLockAttribute paperSize;
    @JacksonXmlElementWrapper(localName = "Resizing")
    private Resizing resizing;
    @JacksonXmlElementWrapper(localName = "PaperSource")
    private ValueAndLockAttribute paperSource;
    @JacksonXmlElementWrapper(localName = "MediaType")
    private ValueAndLockAttribute mediaType;

}
