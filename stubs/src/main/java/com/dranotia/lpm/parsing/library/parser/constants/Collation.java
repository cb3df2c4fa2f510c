// Stand-in for the maker's PDL parsing library (not available): collation settings of a job.
package com.dranotia.lpm.parsing.library.parser.constants;

/**
 * Collation of copies. PJL carries it as COLLATE=ON or COLLATE=OFF.
 */
public enum Collation {
    ON("on"),
    OFF("off");

    private final String value;

    Collation(String value) {
        this.value = value;
    }

    /**
     * The value as the parser writes it in its JSON output and as late binding reads it back.
     */
    public String outputValue() {
        return value;
    }
}
