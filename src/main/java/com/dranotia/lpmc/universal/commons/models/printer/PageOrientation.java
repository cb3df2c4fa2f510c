/*
 * Holds a single orientation value.
 */
package com.dranotia.lpmc.universal.commons.models.printer;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;

import lombok.Getter;
import lombok.Setter;

public class PageOrientation {

    /**
     * No JacksonXmlProperty sets a name here, so the XML element name comes from the property
     * name, orientation, in lower case.
     */
    @JacksonXmlElementWrapper(localName = "Orientation")
    @Setter
    @Getter
    private ValueAndLockAttribute orientation;
    
}
