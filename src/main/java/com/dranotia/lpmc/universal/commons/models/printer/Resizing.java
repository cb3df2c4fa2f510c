/*
 * Holds the resizing options under paper settings: resizing method, fit-to-page and scaling, each
 * a value with lock attributes.
 */
package com.dranotia.lpmc.universal.commons.models.printer;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class Resizing {
    /**
     * No JacksonXmlProperty sets a name here, so the element names follow the field names.
     */
    @JacksonXmlElementWrapper(localName = "ResizingMethod")
    private ValueAndLockAttribute resizingMethod;
    @JacksonXmlElementWrapper(localName = "FitToPage")
    private ValueAndLockAttribute fitToPage;
    @JacksonXmlElementWrapper(localName = "Scaling")
    private ValueAndLockAttribute scaling;
}
