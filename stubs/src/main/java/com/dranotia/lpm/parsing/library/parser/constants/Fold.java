// Stand-in for the maker's PDL parsing library (not available): fold settings of a job.
package com.dranotia.lpm.parsing.library.parser.constants;

/**
 * Fold settings. Only the printer's own setting is known.
 */
public enum Fold {
    PRINTER("printer");

    private final String value;

    Fold(String value) {
        this.value = value;
    }

    /**
     * The value as the parser writes it in its JSON output and as late binding reads it back.
     */
    public String outputValue() {
        return value;
    }
}
