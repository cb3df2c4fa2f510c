// Stand-in for the maker's PDL parsing library (not available): staple settings of a job or printer.
package com.dranotia.lpm.parsing.library.parser.constants;

/**
 * Staple positions. In PJL the value is the upper-case output value, e.g. STAPLE=TOPDUAL; PRINTER
 * leaves the choice to the printer.
 */
public enum Staple {
    PRINTER("printer"),
    LEFT("left"),
    TOP("top"),
    BOTTOM("bottom"),
    RIGHT("right"),
    TOPDUAL("topDual"),
    LEFTDUAL("leftDual"),
    BOTTOMDUAL("bottomDual"),
    RIGHTDUAL("rightDual"),
    FRONT("front"),
    BACK("back"),
    DUAL("dual"),
    DOUBLEDUAL("doubleDual");

    private final String value;

    Staple(String value) {
        this.value = value;
    }

    /**
     * The value as the parser writes it in its JSON output and as late binding reads it back.
     */
    public String outputValue() {
        return value;
    }
}
