/*
 * Groups a profile's default print settings, with one nested XML element per category: paper,
 * orientation, quality, duplex, finishing, copies and layout. Jackson fills the fields through the
 * Lombok setters on a no-argument instance, and each field stays null when its element is absent.
 */
package com.dranotia.lpmc.universal.commons.models.printer;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class PrinterDefaults {
    /**
     * The XML element name comes from JacksonXmlProperty, so renaming the Java field does not
     * change which element it binds to.
     */
    @JacksonXmlElementWrapper(localName = "PaperSettings")
    @JacksonXmlProperty(localName = "PaperSettings")
    private PaperSettings paperSettings;
    @JacksonXmlElementWrapper(localName = "PageOrientation")
    @JacksonXmlProperty(localName = "PageOrientation")
    private PageOrientation pageOrientation;
    @JacksonXmlElementWrapper(localName = "Quality")
    @JacksonXmlProperty(localName = "Quality")
    private Quality quality;
    @JacksonXmlElementWrapper(localName = "Duplex")
    @JacksonXmlProperty(localName = "Duplex")
    private Duplex duplex;
    @JacksonXmlElementWrapper(localName = "FinishingSettings")
    @JacksonXmlProperty(localName = "FinishingSettings")
    private FinishingSettings finishingSettings;
    @JacksonXmlElementWrapper(localName = "Copies")
    @JacksonXmlProperty(localName = "Copies")
    private Copies copies;
    @JacksonXmlElementWrapper(localName = "PageLayout")
    @JacksonXmlProperty(localName = "PageLayout")
    private PageLayout pageLayout;

}
