// Stand-in for the maker's PDL parsing library (not available): output bins of a job.
package com.dranotia.lpm.parsing.library.parser.constants;

/**
 * Output bins. In PJL the value is the upper-case output value, e.g. OUTBIN=OPTIONALOUTBIN1;
 * PRINTER leaves the choice to the printer.
 */
public enum OutputBin {
    PRINTER("printer"),
    UPPER("upper"),
    OPTIONALOUTBIN1("optionalOutBin1"),
    OPTIONALOUTBIN2("optionalOutBin2"),
    OPTIONALOUTBIN3("optionalOutBin3"),
    OPTIONALOUTBIN4("optionalOutBin4"),
    OPTIONALOUTBIN5("optionalOutBin5"),
    OPTIONALOUTBIN6("optionalOutBin6"),
    OPTIONALOUTBIN7("optionalOutBin7"),
    OPTIONALOUTBIN8("optionalOutBin8"),
    OPTIONALOUTBIN9("optionalOutBin9"),
    OPTIONALOUTBIN10("optionalOutBin10"),
    OPTIONALOUTBIN11("optionalOutBin11"),
    OPTIONALOUTBIN12("optionalOutBin12");

    private final String value;

    OutputBin(String value) {
        this.value = value;
    }

    /**
     * The value as the parser writes it in its JSON output and as late binding reads it back.
     */
    public String outputValue() {
        return value;
    }
}
