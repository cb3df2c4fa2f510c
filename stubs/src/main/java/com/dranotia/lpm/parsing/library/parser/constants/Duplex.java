// Stand-in for the maker's PDL parsing library (not available): duplex settings of a job or printer.
package com.dranotia.lpm.parsing.library.parser.constants;

/**
 * Duplex modes. PRINTER leaves the choice to the printer; ON is two-sided with no binding edge
 * given, as PJL DUPLEX=ON without BINDING says.
 */
public enum Duplex {
    PRINTER("printer"),
    SIMPLEX("simplex"),
    LONG_EDGE("longEdge"),
    SHORT_EDGE("shortEdge"),
    ON("on");

    private final String value;

    Duplex(String value) {
        this.value = value;
    }

    /**
     * The value as the parser writes it in its JSON output and as late binding reads it back.
     */
    public String outputValue() {
        return value;
    }
}
