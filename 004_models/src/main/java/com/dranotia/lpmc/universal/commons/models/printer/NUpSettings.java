package com.dranotia.lpmc.universal.commons.models.printer;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;

import lombok.Getter;
import lombok.Setter;

public class NUpSettings {

    /**
     * There is no JacksonXmlProperty here, so renaming a field can change the XML element it
     * binds.
     */
    @Getter
    @Setter
    @JacksonXmlElementWrapper(localName = "PagesPerSheetSetting")
    private ValueAndLockAttribute pagesPerSheetSetting;

    @Getter
    @Setter
    @JacksonXmlElementWrapper(localName = "PagesPerSheet")
    private ValueAndLockAttribute pagesPerSheet;
}
