package com.dranotia.lpmc.service.queuemanagement;

import com.dranotia.lpmc.universal.commons.models.printer.ColorInformation;
import com.dranotia.lpmc.universal.commons.models.printer.ConfigurationProfiles;
import com.dranotia.lpmc.universal.commons.models.printer.Copies;
import com.dranotia.lpmc.universal.commons.models.printer.Duplex;
import com.dranotia.lpmc.universal.commons.models.printer.FinishingSettings;
import com.dranotia.lpmc.universal.commons.models.printer.PrinterDefaults;
import com.dranotia.lpmc.universal.commons.models.printer.PrinterProfile;
import com.dranotia.lpmc.universal.commons.models.printer.PrinterProfiles;
import com.dranotia.lpmc.universal.commons.models.printer.ProfileData;
import com.dranotia.lpmc.universal.commons.models.printer.Quality;
import com.dranotia.lpmc.universal.commons.models.printer.ValueAndLockAttribute;
import com.dranotia.lpmc.universal.commons.utility.LDCHelper;
import com.dranotia.mse.lpm.domain.api.v3.client.PrinterProperties;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to manage LDC printer settings.
 * This class handles the conversion of printer properties to LDC format and provides methods for managing LDC configurations.
 */

public final class LDCManager {

    // Logger for logging events and errors
    private static final Logger LOGGER = LoggerFactory.getLogger(LDCManager.class);

    // Constant representing the printer's default setting value
    public static final String PRINTER_SETTING = "PrinterSetting";

    // Constant representing the duplex setting value for both sides printing
    public static final String DUPLEX_BOTH_SIDES = "BothSides";

    /**
     * Private constructor to prevent instantiation of this utility class.
     */
    private LDCManager() {
        // Prevents instantiation of this class
    }

    /**
     * Converts printer properties to LDC format.
     * This method extracts the printer's settings from the provided printer properties and constructs
     * a `ConfigurationProfiles` object. It also assigns printer-specific defaults to the profile and attempts
     * to save them using `LDCHelper`.
     *
     * @param printerProperties All the properties of a printer, including its capabilities and settings.
     * @return The `ConfigurationProfiles` object representing the LDC configuration.
     */
    public static ConfigurationProfiles convertPrinterPropertiesToLDC(final PrinterProperties printerProperties) {
        // Initialize a ConfigurationProfiles object
        ConfigurationProfiles ldc = new ConfigurationProfiles();
        // Initialize a PrinterProfiles object
        PrinterProfiles printerProfiles = new PrinterProfiles();
        // Initialize a PrinterProfile object
        PrinterProfile printerProfile = new PrinterProfile();
        // Initialize a ProfileData object
        ProfileData profileData = new ProfileData();

        // Retrieve the printer defaults from the provided printer properties
        PrinterDefaults printerDefaults = getPrinterDefaultsFromPrinterProperties(printerProperties);

        // Set the printer defaults in the profile data
        profileData.setPrinterDefaults(printerDefaults);
        // Set the profile data in the printer profile
        printerProfile.setProfileData(profileData);

        // Set the printer profile in the printer profiles
        printerProfiles.setPrinterProfile(printerProfile);

        // Set the printer profiles in the LDC configuration
        ldc.setPrinterProfiles(printerProfiles);

        // A failed save is only logged. The built profiles are returned either way, so callers
        // cannot tell from the result whether they were stored.
        try {
            // Attempt to save the LDC configuration using LDCHelper
            LDCHelper.getInstance().saveLDCConfigurationProfiles(ldc);
        } catch (IOException e) {
            // Log an error if saving fails
            LOGGER.error("Failed to save LDC Configuration Profiles", e);
        }

        return ldc;
    }

    /**
     * Extracts printer defaults from the given printer properties.
     * This method initializes a `PrinterDefaults` object and sets various attributes such as copy count,
     * duplex settings, hole punch settings, staple settings, and color settings based on the printer properties.
     *
     * @param printerProperties the printer properties containing the default settings.
     * @return a `PrinterDefaults` object containing the extracted printer settings.
     */
    private static PrinterDefaults getPrinterDefaultsFromPrinterProperties(final PrinterProperties printerProperties) {
        // Hole punch must run before staple. Both share one FinishingSettings, and staple reuses
        // the object hole punch created, so both sets of fields end up on it. Colour keeps its
        // fields in Quality the same way.
        PrinterDefaults printerDefaults = new PrinterDefaults();

        // Set copy attribute
        setCopiesAttribute(printerProperties, printerDefaults);

        // Set duplex attribute
        setDuplexAttribute(printerProperties, printerDefaults);

        // Set hole punch attribute
        setHolePunchAttribute(printerProperties, printerDefaults);

        // Set staple attribute
        setStapleAttribute(printerProperties, printerDefaults);

        // Set color attribute
        setColorAttribute(printerProperties, printerDefaults);

        return printerDefaults;
    }

    /**
     * Sets the copies attribute based on the number of copies from the printer properties.
     *
     * @param printerProperties The printer properties containing the number of copies.
     * @param printerDefaults   The printer defaults to be updated with the copies attribute.
     */
    private static void setCopiesAttribute(final PrinterProperties printerProperties, final PrinterDefaults printerDefaults) {
        Copies copies = new Copies();
        ValueAndLockAttribute copyAttribute = new ValueAndLockAttribute();
        // The count is stored as decimal text, so 3 copies becomes "3".
        copyAttribute.setValue(String.valueOf(printerProperties.getCopies()));
        copies.setNumCopies(copyAttribute);
        printerDefaults.setCopies(copies);
    }

    /**
     * Sets the duplex attribute based on the duplex mode from the printer properties.
     *
     * @param printerProperties The printer properties containing the duplex mode.
     * @param printerDefaults   The printer defaults to be updated with the duplex attribute.
     */
    private static void setDuplexAttribute(final PrinterProperties printerProperties, final PrinterDefaults printerDefaults) {
        Duplex duplex = new Duplex();
        ValueAndLockAttribute jobDuplexAttribute = new ValueAndLockAttribute();
        ValueAndLockAttribute duplexTypeAttribute = new ValueAndLockAttribute();

        // Switch statement to handle different duplex modes
        switch (printerProperties.getDuplex()) {
            // Long-edge binding maps to "Vertical" and short-edge to "Horizontal". ON turns on
            // two-sided printing but leaves the binding edge as "None".
            case LONG_EDGE -> {
                jobDuplexAttribute.setValue(DUPLEX_BOTH_SIDES);  // Set to "BothSides" for long edge
                duplexTypeAttribute.setValue("Vertical");  // Set duplex type to "Vertical"
            }
            case SHORT_EDGE -> {
                jobDuplexAttribute.setValue(DUPLEX_BOTH_SIDES);  // Set to "BothSides" for short edge
                duplexTypeAttribute.setValue("Horizontal");  // Set duplex type to "Horizontal"
            }
            case ON -> {
                jobDuplexAttribute.setValue(DUPLEX_BOTH_SIDES);  // Set to "BothSides" for enabling duplex mode
                duplexTypeAttribute.setValue("None");  // Set duplex type to "None"
            }
            case SIMPLEX -> {
                jobDuplexAttribute.setValue("OneSide");  // Set to "OneSide" for single-sided printing
                duplexTypeAttribute.setValue("None");  // Set duplex type to "None"
            }
            // "case null" sends a null mode here instead of throwing NullPointerException. Null
            // and any unlisted mode defer the job setting to the printer with PrinterSetting.
            case null, default -> {
                jobDuplexAttribute.setValue(PRINTER_SETTING);  // Default to printer setting if none of the above cases match
                duplexTypeAttribute.setValue("None");  // Set duplex type to "None"
            }
        }

        duplex.setDuplexType(duplexTypeAttribute);
        duplex.setJobDuplex(jobDuplexAttribute);
        printerDefaults.setDuplex(duplex);
    }

    /**
     * Sets the hole punch attribute based on the 'holePunch' value.
     * If the value is absent, default to printer settings.
     */
    private static void setHolePunchAttribute(final PrinterProperties printerProperties, final PrinterDefaults printerDefaults) {
        // Set hole punch number based on 'holePunch' value.
        // If absent, default to printer settings.
        ValueAndLockAttribute holePunchNumberAttribute = new ValueAndLockAttribute();
        // Null reaches "case null" below rather than throwing.
        switch (printerProperties.getHolePunch()) {
            case _2HOLE:
                holePunchNumberAttribute.setValue("_2HolePunch");
                break;
            case _3HOLE:
                holePunchNumberAttribute.setValue("_3HolePunch");
                break;
            case _4HOLE:
                holePunchNumberAttribute.setValue("_4HolePunch");
                break;
            // Unmatched and null both fall back to PrinterSetting. As the last label it needs no
            // break.
            case null, default:
                holePunchNumberAttribute.setValue(PRINTER_SETTING);
        }

        // Set default hole punch location.
        ValueAndLockAttribute holePunchLocationAttribute = new ValueAndLockAttribute();
        // The location is always LeftEdge, even when the hole count was left as PrinterSetting.
        holePunchLocationAttribute.setValue("LeftEdge");

        // Initialize finishing settings or retrieve existing ones.
        FinishingSettings finishingSettings = printerDefaults.getFinishingSettings() == null
                ? new FinishingSettings()
                : printerDefaults.getFinishingSettings();

        // An existing FinishingSettings is reused, so stapling fields already on it are kept. The
        // object is created only when none exists yet.
        finishingSettings.setHolePunchLocation(holePunchLocationAttribute);
        finishingSettings.setHolePunchNumber(holePunchNumberAttribute);
        printerDefaults.setFinishingSettings(finishingSettings);
    }

    /**
     * Sets the staple attribute based on the 'staple' value.
     * If the value is unmatched or absent, default to printer settings.
     */
    private static void setStapleAttribute(final PrinterProperties printerProperties, final PrinterDefaults printerDefaults) {
        // Set staple location based on 'staple' value.
        // If unmatched or absent, default to printer settings.
        ValueAndLockAttribute stapleLocationAttribute = new ValueAndLockAttribute();
        // Null reaches "case null" instead of throwing.
        switch (printerProperties.getStaple()) {
            case FRONT:
                stapleLocationAttribute.setValue("FrontStaple");
                break;
            case BACK:
                stapleLocationAttribute.setValue("BackStaple");
                break;
            case DUAL:
                stapleLocationAttribute.setValue("DualStaple");
                break;
            case DOUBLEDUAL:
                stapleLocationAttribute.setValue("DualDoubleStaple");
                break;
            case LEFT:
                // The target strings do not follow the enum names. LEFT gives top-left, BOTTOM
                // gives bottom-left and RIGHT gives top-right, so each one is spelled out.
                stapleLocationAttribute.setValue("StapleTopLeft");
                break;
            case BOTTOM:
                stapleLocationAttribute.setValue("StapleBottomLeft");
                break;
            case RIGHT:
                stapleLocationAttribute.setValue("StapleTopRight");
                break;
            case TOPDUAL:
                stapleLocationAttribute.setValue("StapleDualTop");
                break;
            case LEFTDUAL:
                stapleLocationAttribute.setValue("StapleDualLeft");
                break;
            case BOTTOMDUAL:
                stapleLocationAttribute.setValue("StapleDualBottom");
                break;
            case RIGHTDUAL:
                stapleLocationAttribute.setValue("StapleDualRight");
                break;
            case null, default:
                stapleLocationAttribute.setValue(PRINTER_SETTING);
        }
        // When called after the hole punch step, this reuses that object, so the hole punch number
        // and location survive next to the stapling value.
        FinishingSettings finishingSettings = printerDefaults.getFinishingSettings() == null
                ? new FinishingSettings()
                : printerDefaults.getFinishingSettings();

        finishingSettings.setStapling(stapleLocationAttribute);
        printerDefaults.setFinishingSettings(finishingSettings);
    }

    /**
     * Sets the color attribute based on the color model value.
     * If no color model is present, it defaults to Color.
     */
    private static void setColorAttribute(final PrinterProperties printerProperties, final PrinterDefaults printerDefaults) {
        ValueAndLockAttribute colorAttribute = new ValueAndLockAttribute();
        // If color model is GRAYSCALE, set color to BlackAndWhite, else (including missing) Color.
        switch (printerProperties.getColor()) {
            // Only GRAYSCALE gives BlackAndWhite. Unlike duplex, hole punch and staple, a null or
            // unmatched value falls back to "Color", not to PrinterSetting.
            case GRAYSCALE:
                colorAttribute.setValue("BlackAndWhite");
                break;
            case null, default:
                colorAttribute.setValue("Color");
        }
        // Existing Quality and ColorInformation objects are reused so their other fields are kept.
        // On a fresh PrinterDefaults both are created here.
        Quality quality = printerDefaults.getQuality() == null
                ? new Quality()
                : printerDefaults.getQuality();

        ColorInformation colorInformation = quality.getColorInformation() == null
                ? new ColorInformation()
                : quality.getColorInformation();

        colorInformation.setColorOutput(colorAttribute);
        quality.setColorInformation(colorInformation);
        printerDefaults.setQuality(quality);
    }
}
