package com.dranotia.lpmc.service.queuemanagement;

import com.hp.jipp.encoding.Attribute;
import com.hp.jipp.encoding.KeywordOrName;
import com.hp.jipp.model.Finishing;
import com.hp.jipp.model.Orientation;
import com.hp.jipp.model.Types;
import com.dranotia.lpmc.service.jobcapture.ipp.IppCapabilities;
import com.dranotia.lpmc.universal.commons.models.printer.ColorInformation;
import com.dranotia.lpmc.universal.commons.models.printer.ConfigurationProfiles;
import com.dranotia.lpmc.universal.commons.models.printer.Copies;
import com.dranotia.lpmc.universal.commons.models.printer.Duplex;
import com.dranotia.lpmc.universal.commons.models.printer.FinishingSettings;
import com.dranotia.lpmc.universal.commons.models.printer.PrinterDefaults;
import com.dranotia.lpmc.universal.commons.models.printer.Quality;
import com.dranotia.lpmc.universal.commons.models.printer.ValueAndLockAttribute;
import com.dranotia.lpmc.universal.commons.utility.LDCHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to map LDC printer defaults to IPP printer attributes.
 * An IPP queue has no LDC file applied to it, so the printer defaults of the LDC configuration are
 * reported to the IPP client as the "-default" attributes of the IPP printer instead.
 */
public final class IPPLDCManager {

    // Logger for logging events and errors
    private static final Logger LOGGER = LoggerFactory.getLogger(IPPLDCManager.class);

    // Default media of the IPP printer; LDCManager does not write a paper size
    private static final String DEFAULT_MEDIA = "na_letter_8.5x11in";

    /**
     * Private constructor to prevent instantiation of this utility class.
     */
    private IPPLDCManager() {
        // Prevents instantiation of this class
    }

    /**
     * Maps the printer defaults of the LDC configuration to IPP default attributes.
     * Copies, duplex, color and the staple and hole punch finishings are taken from the LDC;
     * the other defaults are the same as those of an IPP printer without LDC.
     *
     * @return the IPP default attributes, or an empty list when there are no LDC printer defaults,
     *         in which case the caller uses its own defaults.
     * @throws IOException if the LDC file exists but cannot be read.
     */
    public static List<Attribute<?>> mapLDCAttributesToIppAttributes() throws IOException {
        List<Attribute<?>> attributes = new ArrayList<>();

        // Null when no LDC file exists at the LDC path
        ConfigurationProfiles ldc = LDCHelper.getInstance().getLDCConfigurationProfiles();
        PrinterDefaults printerDefaults = getPrinterDefaults(ldc);
        if (printerDefaults == null) {
            LOGGER.info("No LDC printer defaults found, IPP default attributes are used");
            return attributes;
        }

        attributes.add(Types.mediaDefault.of(new KeywordOrName(DEFAULT_MEDIA)));
        attributes.add(Types.printColorModeDefault.of(getColorMode(printerDefaults.getQuality())));
        attributes.add(Types.finishingsDefault.of(getFinishings(printerDefaults.getFinishingSettings())));
        attributes.add(Types.orientationRequestedDefault.of(Orientation.none));
        attributes.add(Types.numberUpDefault.of(IppCapabilities.DEFAULT_N_UP_VALUE));
        attributes.add(Types.multipleDocumentHandlingDefault.of(IppCapabilities.DEFAULT_COLLATION));
        attributes.add(Types.sidesDefault.of(getSides(printerDefaults.getDuplex())));
        attributes.add(Types.copiesDefault.of(getCopies(printerDefaults.getCopies())));

        LOGGER.debug("IPP default attributes from LDC: {}", attributes);
        return attributes;
    }

    /**
     * Walks down to the printer defaults of the LDC configuration.
     *
     * @param ldc the LDC configuration, may be null.
     * @return the printer defaults, or null if any level is missing.
     */
    private static PrinterDefaults getPrinterDefaults(final ConfigurationProfiles ldc) {
        if (ldc == null || ldc.getPrinterProfiles() == null
                || ldc.getPrinterProfiles().getPrinterProfile() == null
                || ldc.getPrinterProfiles().getPrinterProfile().getProfileData() == null) {
            return null;
        }
        return ldc.getPrinterProfiles().getPrinterProfile().getProfileData().getPrinterDefaults();
    }

    /**
     * Maps the LDC copy count to the IPP copies-default.
     * A missing or non-numeric count gives the IPP default of one copy.
     */
    private static int getCopies(final Copies copies) {
        String numCopies = getValue(copies == null ? null : copies.getNumCopies());
        if (numCopies != null) {
            try {
                return Integer.parseInt(numCopies);
            } catch (NumberFormatException e) {
                LOGGER.warn("Invalid LDC copy count: {}", numCopies);
            }
        }
        return IppCapabilities.DEFAULT_COPIES;
    }

    /**
     * Maps the LDC duplex setting to the IPP sides-default.
     * "BothSides" with a "Horizontal" duplex type is short-edge binding, any other duplex type
     * long-edge; "OneSide", "PrinterSetting" and a missing value are one-sided.
     */
    private static String getSides(final Duplex duplex) {
        if (duplex == null || !LDCManager.DUPLEX_BOTH_SIDES.equals(getValue(duplex.getJobDuplex()))) {
            return IppCapabilities.DEFAULT_DUPLEX_MODE;
        }
        return "Horizontal".equals(getValue(duplex.getDuplexType())) ? "two-sided-short-edge" : "two-sided-long-edge";
    }

    /**
     * Maps the LDC color output to the IPP print-color-mode-default.
     * Only "BlackAndWhite" gives monochrome, like LDCManager writes it.
     */
    private static String getColorMode(final Quality quality) {
        ColorInformation colorInformation = quality == null ? null : quality.getColorInformation();
        String colorOutput = getValue(colorInformation == null ? null : colorInformation.getColorOutput());
        return "BlackAndWhite".equals(colorOutput) ? "monochrome" : "color";
    }

    /**
     * Maps the LDC stapling and hole punch settings to the IPP finishings-default.
     * The hole punch key joins the number of holes and the edge, e.g. "_2HolePunch" and "LeftEdge"
     * give "_2HolePunchLeftEdge". Values without an IPP finishing, such as "PrinterSetting", are
     * skipped; when nothing is left the default is no finishing.
     */
    private static List<Finishing> getFinishings(final FinishingSettings finishingSettings) {
        List<Finishing> finishings = new ArrayList<>();
        if (finishingSettings != null) {
            Finishing staple = IppCapabilities.SUPPORTED_LDC_TO_IPP_FINISHING_MAPPINGS.get(getValue(finishingSettings.getStapling()));
            if (staple != null) {
                finishings.add(staple);
            }

            String holePunchNumber = getValue(finishingSettings.getHolePunchNumber());
            String holePunchLocation = getValue(finishingSettings.getHolePunchLocation());
            if (holePunchNumber != null && holePunchLocation != null) {
                Finishing holePunch = IppCapabilities.SUPPORTED_LDC_TO_IPP_FINISHING_MAPPINGS.get(holePunchNumber + holePunchLocation);
                if (holePunch != null) {
                    finishings.add(holePunch);
                }
            }
        }

        if (finishings.isEmpty()) {
            finishings.add(Finishing.none);
        }
        return finishings;
    }

    /**
     * @return the value of the attribute, or null if the attribute is missing.
     */
    private static String getValue(final ValueAndLockAttribute attribute) {
        return attribute == null ? null : attribute.getValue();
    }
}
