/*
 * Holds print quality defaults: a nested color information element plus resolution and an
 * all-colors-to-black flag, each stored as a value with lock attributes.
 */
package com.dranotia.lpmc.universal.commons.models.printer;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class Quality {
    @JacksonXmlElementWrapper(localName = "ColorInformation")
    @JacksonXmlProperty(localName = "ColorInformation")
    private ColorInformation colorInformation;
    @JacksonXmlElementWrapper(localName = "Resolution")
    @JacksonXmlProperty(localName = "Resolution")
    private ValueAndLockAttribute resolution;
    /**
     * The flag's value stays a string, so callers compare text rather than a parsed boolean.
     */
    @JacksonXmlElementWrapper(localName = "AllColorsToBlack")
    @JacksonXmlProperty(localName = "AllColorsToBlack")
    private ValueAndLockAttribute allColorsToBlack;

}
