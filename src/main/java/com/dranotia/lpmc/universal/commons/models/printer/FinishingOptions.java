/*
 * Binds three child elements, Staple, HolePunch and Fold, to ValueAndLockAttribute fields, matched
 * by the localName on each field.
 */
package com.dranotia.lpmc.universal.commons.models.printer;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Getter;
import lombok.Setter;

/**
 * The class-level Setter covers all three fields, while each Getter sits on its own field, so an
 * added field also needs its own Getter.
 */
@Setter
public class FinishingOptions {

    @JacksonXmlElementWrapper(localName = "Staple")
    @JacksonXmlProperty(localName = "Staple")
    @Getter private ValueAndLockAttribute staple;

    @JacksonXmlElementWrapper(localName = "HolePunch")
    @JacksonXmlProperty(localName = "HolePunch")
    @Getter private ValueAndLockAttribute holePunch;

    @JacksonXmlElementWrapper(localName = "Fold")
    @JacksonXmlProperty(localName = "Fold")
    @Getter private ValueAndLockAttribute fold;
}
