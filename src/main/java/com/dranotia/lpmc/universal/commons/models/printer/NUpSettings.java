package com.dranotia.lpmc.universal.commons.models.printer;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Getter;
import lombok.Setter;

public class NUpSettings {

    /**
     * The JacksonXmlProperty names set the XML element names, so renaming a field does not
     * change the XML element it binds.
     */
    @Getter
    @Setter
    @JacksonXmlElementWrapper(localName = "PagesPerSheetSetting")
    @JacksonXmlProperty(localName = "PagesPerSheetSetting")
    private ValueAndLockAttribute pagesPerSheetSetting;

    @Getter
    @Setter
    @JacksonXmlElementWrapper(localName = "PagesPerSheet")
    @JacksonXmlProperty(localName = "PagesPerSheet")
    private ValueAndLockAttribute pagesPerSheet;
}
