// Stand-in for the maker's PDL parsing library (not available): hole punch settings of a job or printer.
package com.dranotia.lpm.parsing.library.parser.constants;

/**
 * Hole punching on the left edge. In PJL the value is the upper-case output value, e.g.
 * PUNCH=2HOLE; PRINTER leaves the choice to the printer.
 */
public enum HolePunch {
    PRINTER("printer"),
    _2HOLE("2hole"),
    _3HOLE("3hole"),
    _4HOLE("4hole");

    private final String value;

    HolePunch(String value) {
        this.value = value;
    }

    /**
     * The value as the parser writes it in its JSON output and as late binding reads it back.
     */
    public String outputValue() {
        return value;
    }
}
