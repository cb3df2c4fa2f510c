/*
 * Maps a fixed set of IPP job attribute keywords to enum constants, so each constant serializes to
 * JSON as its keyword and a keyword can be looked up back to its constant without regard to case.
 */
package com.dranotia.lpmc.service.jobcapture.ipp;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Contains constant values used for IPP
 */
public enum IPPAttributes
{
    COPIES("copies"),
    PRINT_COLOR_MODE("print-color-mode"),
    SIDES("sides"),
    MULTIPLE_DOCUMENT_HANDLING("multiple-document-handling"),
    NUMBER_UP("number-up"),
    OUTPUT_BIN("output-bin"),
    FINISHINGS("finishings");

    private final String name;

    IPPAttributes(final String name)
    {
        this.name = name;
    }

    @JsonValue
    public String getName()
    {
        return name;
    }

    public static IPPAttributes getAttributeByName(final String name)
    {
        for (IPPAttributes attribute : IPPAttributes.values())
        {
            if (attribute.getName().equalsIgnoreCase(name))
            {
                return attribute;
            }
        }
        // Returns null rather than throwing when no keyword matches, which includes a null name
        // because equalsIgnoreCase returns false for null.
        return null;
    }
}
