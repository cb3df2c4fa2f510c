// Stand-in for the maker's PDL parsing library (not available): paper sources of a job.
package com.dranotia.lpm.parsing.library.parser.constants;

/**
 * Paper sources. getName is the option value, outputValue the PJL MEDIASOURCE value; PRINTER
 * leaves the choice to the printer.
 */
public enum PaperSource {
    PRINTER("Printer", "PRINTER"),
    TRAY1("Tray 1", "TRAY1"),
    TRAY2("Tray 2", "TRAY2"),
    TRAY3("Tray 3", "TRAY3"),
    TRAY4("Tray 4", "TRAY4"),
    TRAY5("Tray 5", "TRAY5"),
    MANUAL_FEED("Manual Feed", "MANUALFEED"),
    MULTIPURPOSE_FEEDER("Multipurpose Feeder", "MPTRAY"),
    ENVELOPE_FEEDER("Envelope Feeder", "ENVELOPE");

    private final String name;
    private final String value;

    PaperSource(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The name used in print options, e.g. the value of a paperSource option.
     */
    public String getName() {
        return name;
    }

    /**
     * The value as written in the job by late binding, i.e. the PJL MEDIASOURCE value.
     */
    public String outputValue() {
        return value;
    }
}
