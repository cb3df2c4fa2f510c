/*
 * Binds two child elements, ColorSaver and ColorOutput, each to a ValueAndLockAttribute through
 * the localName on its field. Lombok supplies a getter and setter for each field, and an element
 * absent from the input leaves its field null.
 */
package com.dranotia.lpmc.universal.commons.models.printer;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Getter;
import lombok.Setter;

public class ColorInformation {

    @Getter
    @Setter
    @JacksonXmlElementWrapper(localName = "ColorSaver")
    @JacksonXmlProperty(localName = "ColorSaver")
    private ValueAndLockAttribute colorSaver;

    @Getter
    @Setter
    @JacksonXmlElementWrapper(localName = "ColorOutput")
    @JacksonXmlProperty(localName = "ColorOutput")
    private ValueAndLockAttribute colorOutput;
    
}
