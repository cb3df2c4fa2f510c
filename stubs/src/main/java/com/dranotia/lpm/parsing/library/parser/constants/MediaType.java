// Stand-in for the maker's PDL parsing library (not available): paper types of a job.
package com.dranotia.lpm.parsing.library.parser.constants;

/**
 * Paper types. getName is the option value, outputValue the PJL MEDIATYPE value; PRINTER leaves
 * the choice to the printer.
 */
public enum MediaType {
    PRINTER("Printer", "PRINTER"),
    NPAPAPER_TYP_PLAIN_PAPER("Plain Paper", "PLAIN"),
    NPAPAPER_TYP_COLORED_PAPER("Colored Paper", "COLORED"),
    NPAPAPER_TYP_TRANSPARENCY("Transparency", "TRANSPARENCY"),
    NPAPAPER_TYP_CARD_STOCK("Card Stock", "CARDSTOCK"),
    NPAPAPER_TYP_LABELS("Labels", "LABELS"),
    NPAPAPER_TYP_LETTERHEAD("Letterhead", "LETTERHEAD"),
    NPAPAPER_TYP_PREPRINTED("Preprinted", "PREPRINTED"),
    NPAPAPER_TYP_BOND("Bond", "BOND"),
    NPAPAPER_TYP_ENVELOPE("Envelope", "ENVELOPE"),
    NPAPAPER_TYP_ROUGH_ENVELOPE("Rough Envelope", "ROUGHENVELOPE"),
    NPAPAPER_TYP_GLOSSY("Glossy", "GLOSSY"),
    NPAPAPER_TYP_VINYLLABEL("Vinyl Labels", "VINYLLABELS"),
    NPAPAPER_TYP_HEAVY("Heavy Paper", "HEAVY"),
    NPAPAPER_TYP_LIGHT("Light Paper", "LIGHT"),
    NPAPAPER_TYP_RECYCLED("Recycled", "RECYCLED"),
    NPAPAPER_TYP_ROUGH("Rough", "ROUGH");

    private final String name;
    private final String value;

    MediaType(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The name used in print options, e.g. the value of a mediaType option.
     */
    public String getName() {
        return name;
    }

    /**
     * The value as written in the job by late binding, i.e. the PJL MEDIATYPE value.
     */
    public String outputValue() {
        return value;
    }
}
