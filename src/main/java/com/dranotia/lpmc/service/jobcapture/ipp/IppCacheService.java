/*
 * Builds the list of IPP printer attributes advertised for a printer and keeps it per printer UUID
 * in a static map. The first call for a UUID takes default job-template attributes from
 * IPPLDCManager, or a hardcoded fallback when that mapping is empty. It then appends a fixed
 * description of a PDF-only printer named after the route's queue name and reachable at the given
 * URL. The combined list is stored and returned, and every later call for that UUID returns the
 * stored list without rebuilding it.
 */
package com.dranotia.lpmc.service.jobcapture.ipp;

import com.hp.jipp.encoding.Attribute;
import com.hp.jipp.encoding.KeywordOrName;
import com.hp.jipp.model.Finishing;
import com.hp.jipp.model.MediaSizeSupported;
import com.hp.jipp.model.Operation;
import com.hp.jipp.model.Orientation;
import com.hp.jipp.model.PrintQuality;
import com.hp.jipp.model.PrinterState;
import com.hp.jipp.model.Types;
import com.dranotia.lpmc.service.queuemanagement.IPPLDCManager;
import com.dranotia.lpmc.universal.commons.models.configuration.Route;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kotlin.ranges.IntRange;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Service for caching printer attributes
 */
public final class IppCacheService
{
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Upper bound of the pdf-k-octets-supported range advertised below, so the printer claims PDFs
     * from 0 up to 1000 kilo-octets.
     */
    private static final int PDF_OCTET_LIMIT = 1000;
    private static final String APPLICATION_PDF = "application/pdf";
    /**
     * Shared by every caller for the life of the class; an entry is added on the first request for
     * a UUID and is never removed or refreshed.
     */
    private static final Map<UUID, List<Attribute<?>>> IPP_PRINTER_ATTRIBUTE_CACHE = new HashMap<>();

    private IppCacheService()
    {
    }

    /**
     * Retrieves the printer attributes for a given printer UUID. If the attributes have already been cached,
     * they are returned from the cache. Otherwise, the attributes are built from the default attributes and
     * the route, then cached and returned.
     *
     * @param printerUUID The UUID of the printer
     * @param printerUrl The URL where the printer attributes are accessible
     * @param route The route of the printer
     * @return A list of printer attributes
     * @throws IOException If an I/O error occurs while retrieving the attributes
     */
    public static List<Attribute<?>> getPrinterAttributes(final UUID printerUUID, final String printerUrl, final Route route)
        throws IOException
    {
        // A cache hit skips everything below, including the IPPLDCManager lookup, so the
        // printerUrl and route passed on later calls for an already cached UUID have no effect on
        // the result.
        if (IPP_PRINTER_ATTRIBUTE_CACHE.containsKey(printerUUID))
        {
            LOGGER.debug("Returning device attributes from cache: {}", printerUUID);
            return IPP_PRINTER_ATTRIBUTE_CACHE.get(printerUUID);
        }

        // Building the printer-device-id: the route source is used for both the model and the serial number fields.
        String printerDeviceId = String.format("MFG:Printco;MDL:%s;CMD:PDF;SN:%s", route.Source, route.Source);
        LOGGER.info("Creating default attributes for printer device id: {}", printerDeviceId);
        // Copied into an ArrayList because the fixed attributes are appended to it below, and the
        // List.of fallback from getDefaultAttributes cannot be added to.
        var defaultAttributes = new ArrayList<>(getDefaultAttributes());
        // The queue name fills the name, info, location, DNS-SD name and make-and-model fields,
        // and printerUuid is the urn:uuid: form of the cache key. Media types, sizes, finishings,
        // output bins, collations, sides, copies and n-up values come from IppCapabilities, and
        // PDF is the only document format offered.
        List<Attribute<?>> attributes = List.of(
            Types.printerName.of(route.queueName),
            Types.printerUuid.of(URI.create("urn:uuid:" + printerUUID)),
            Types.printerInfo.of(route.queueName),
            Types.printerLocation.of(route.queueName),
            Types.printerDnsSdName.of(route.queueName),
            Types.documentFormatSupported.of(APPLICATION_PDF),
            Types.documentFormatDetailsSupported.of(APPLICATION_PDF),
            Types.documentFormat.of(APPLICATION_PDF),
            Types.documentFormatDefault.of(APPLICATION_PDF),
            Types.pdlOverrideSupported.of("not-attempted"),
            Types.printerMakeAndModel.of(route.queueName),
            Types.generatedNaturalLanguageSupported.of("en"),
            Types.ippVersionsSupported.of("1.0", "1.1", "2.0", "2.1"),
            Types.printerFirmwareName.of("Generic Firmware"),
            Types.printerFirmwareStringVersion.of("3.6.0"),
            Types.charsetSupported.of(Set.of("utf-8")),
            Types.charsetConfigured.of("utf-8"),
            Types.naturalLanguageConfigured.of("en"),
            Types.mediaTypeSupported.of(IppCapabilities.supportedMediaTypes().stream()
                    .map(m -> new KeywordOrName(m)).toList()),
            Types.mediaSourceSupported.of(Set.of(new KeywordOrName("auto"))),
            Types.mediaSupported.of(IppCapabilities.supportedMediaSizes().stream()
                    .map(m -> new KeywordOrName(m)).toList()),
            Types.mediaSizeSupported.of(Set.of(new MediaSizeSupported(
                IppCapabilities.SUPPORTED_MEDIA_SIZE_X_DIMENSION_RANGE,
                IppCapabilities.SUPPORTED_MEDIA_SIZE_Y_DIMENSION_RANGE))),
            Types.printerUriSupported.of(URI.create(printerUrl)),
            Types.uriSecuritySupported.of("none", "tls"),
            Types.printerDeviceId.of(printerDeviceId),
            Types.printColorModeSupported.of(Set.of("monochrome", "color")),
            Types.mediaColDefault.of(IppCapabilities.getMediaColDefault()),
            Types.finishingsSupported.of(IppCapabilities.supportedFinishings()),
            Types.ippFeaturesSupported.of("ipp-everywhere"),
            Types.orientationRequestedSupported.of(Set.of(Orientation.none, Orientation.portrait, Orientation.landscape)),
            Types.pdfKOctetsSupported.of(new IntRange(0, PDF_OCTET_LIMIT)),
            Types.pdfVersionsSupported.of(Set.of("adobe-1.4", "adobe-1.6")),
            Types.printerIsAcceptingJobs.of(true),
            Types.operationsSupported.of(Operation.cancelJob, Operation.getPrinterAttributes, Operation.validateJob,
                Operation.createJob, Operation.getJobs, Operation.getJobAttributes, Operation.sendDocument),
            Types.mediaColSupported.of(Set.of("media-size", "media-source-properties", "media-type", "media-left-margin",
                "media-top-margin", "media-right-margin", "media-bottom-margin", "media-source")),
            Types.mediaColDatabase.of(IppCapabilities.getMediaColDatabases()),
            Types.printerState.of(PrinterState.idle),
            Types.printerStateReasons.of("none"),
            Types.jobPagesPerSetSupported.of(true),
            Types.jobPasswordEncryptionSupported.of("none"),
            Types.jobImpressionsSupported.of(new IntRange(0, Integer.MAX_VALUE)),
            Types.colorSupported.of(true),
            Types.compressionSupported.of("none"),
            Types.printerMoreInfo.of(URI.create("https://www.printco.example")),
            Types.numberUpSupported.of(IppCapabilities.SUPPORTED_N_UP_VALUES),
            Types.numberUpDefault.of(1),
            Types.outputBinSupported.of(IppCapabilities.supportedOutputBins().stream()
                    .map(m -> new KeywordOrName(m)).toList()),
            Types.outputBinDefault.of("auto"),
            Types.printQualitySupported.of(Set.of(PrintQuality.normal)),
            Types.printQualityDefault.of(PrintQuality.normal),
            Types.multipleDocumentHandlingSupported.of(IppCapabilities.supportedCollations()),
            Types.printScalingSupported.of(Set.of("auto")),
            Types.printScalingDefault.of("auto"),
            Types.sidesSupported.of(IppCapabilities.supportedDuplexModes()),
            Types.copiesSupported.of(IppCapabilities.SUPPORTED_COPIES)
        );

        // Appending after the defaults puts the default attributes first and the fixed description
        // after them in the returned list.
        defaultAttributes.addAll(attributes);

        // The same list instance is both cached and returned, so any change a caller makes to it
        // is seen by every later caller for this UUID.
        IPP_PRINTER_ATTRIBUTE_CACHE.put(printerUUID, defaultAttributes);
        return defaultAttributes;
    }

    /**
     * Retrieves the default printer attribute settings.
     *
     * @return A list of default printer attributes.
     * @throws IOException if an I/O error occurs while constructing the default attributes.
     */
    private static List<Attribute<?>> getDefaultAttributes() throws IOException
    {
        // Attributes mapped by IPPLDCManager take precedence: when the mapping yields at least one
        // attribute, it is returned alone and none of the hardcoded defaults below are merged in.
        List<Attribute<?>> ippAttrFromLDC = IPPLDCManager.mapLDCAttributesToIppAttributes();

        if (!ippAttrFromLDC.isEmpty())
        {
            return ippAttrFromLDC;
        }

        // Used only when the mapping is empty: US Letter media, color output, no finishing, no
        // orientation preference, one page per side, collated copies per document, one-sided
        // printing and a single copy.
        return List.of(
            Types.mediaDefault.of(new KeywordOrName("na_letter_8.5x11in")),
            Types.printColorModeDefault.of("color"),
            Types.finishingsDefault.of(Finishing.none),
            Types.orientationRequestedDefault.of(Orientation.none),
            Types.numberUpDefault.of(1),
            Types.multipleDocumentHandlingDefault.of("separate-documents-collated-copies"),
            Types.sidesDefault.of("one-sided"),
            Types.copiesDefault.of(1)
        );
    }
}
