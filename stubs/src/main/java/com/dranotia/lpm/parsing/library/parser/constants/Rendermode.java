// Stand-in for the maker's PDL parsing library (not available): colour mode of a job or printer.
package com.dranotia.lpm.parsing.library.parser.constants;

/**
 * Colour mode, as PJL RENDERMODE gives it. In options a colour job is "true" and a mono one
 * "false".
 */
public enum Rendermode {
    COLOR("color"),
    GRAYSCALE("grayscale");

    private final String value;

    Rendermode(String value) {
        this.value = value;
    }

    /**
     * The value as the parser writes it in its JSON output and as late binding reads it back.
     */
    public String outputValue() {
        return value;
    }
}
