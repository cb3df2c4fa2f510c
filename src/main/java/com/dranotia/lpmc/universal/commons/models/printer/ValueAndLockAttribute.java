/*
 * Reusable XML shape for one setting: value, locked and lockSupport are all attributes kept as
 * strings, and each is null when missing.
 */
package com.dranotia.lpmc.universal.commons.models.printer;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ValueAndLockAttribute {
    @JacksonXmlProperty(isAttribute = true)
    private String value;
    @JacksonXmlProperty(isAttribute = true)
    private String locked;
    @JacksonXmlProperty(isAttribute = true)
    private String lockSupport;

}
