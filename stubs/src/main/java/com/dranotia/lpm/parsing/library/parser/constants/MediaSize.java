// Stand-in for the maker's PDL parsing library (not available): paper sizes of a job.
package com.dranotia.lpm.parsing.library.parser.constants;

/**
 * Paper sizes. getName is the option value, outputValue the PJL PAPER value.
 */
public enum MediaSize {
    NPAPAPER_LETTER("Letter", "LETTER"),
    NPAPAPER_11X17("11x17", "LEDGER"),
    NPAPAPER_LEGAL("Legal", "LEGAL"),
    NPAPAPER_EXEC("Executive", "EXECUTIVE"),
    NPAPAPER_ISO_A3("A3", "A3"),
    NPAPAPER_ISO_A4("A4", "A4"),
    NPAPAPER_ISO_A5("A5", "A5"),
    NPAPAPER_ISO_A6("A6", "A6"),
    NPAPAPER_JIS_B4("JIS B4", "JISB4"),
    NPAPAPER_JIS_B5("JIS B5", "JISB5"),
    NPAPAPER_STATEMENT("Statement", "STATEMENT"),
    NPAPAPER_HAGAKI("Hagaki", "HAGAKI");

    private final String name;
    private final String value;

    MediaSize(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The name used in print options, e.g. the value of a mediaSize option.
     */
    public String getName() {
        return name;
    }

    /**
     * The value as written in the job by late binding, i.e. the PJL PAPER value.
     */
    public String outputValue() {
        return value;
    }
}
