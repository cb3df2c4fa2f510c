/*
 * Holds the print capabilities this IPP job-capture side advertises, and the translations between
 * IPP attribute values and the internal option strings. Static maps are built once, at class
 * initialisation, by the private populate methods, most of which walk an enum from the parsing
 * library. The public supported*() methods expose the IPP side of those maps, and the media
 * methods build media collections from the media size table. mapIppJobAttributesToLatebindRequest
 * reads an incoming IPP request, converts the attributes it recognises through the reverse maps
 * into ResponseOption entries, and stores them as JSON in the job metadata.
 */
package com.dranotia.lpmc.service.jobcapture.ipp;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.jipp.encoding.AttributeGroup;
import com.hp.jipp.encoding.IntOrIntRange;
import com.hp.jipp.encoding.IppPacket;
import com.hp.jipp.encoding.KeywordOrName;
import com.hp.jipp.encoding.MediaSizes;
import com.hp.jipp.encoding.Tag;
import com.hp.jipp.model.Finishing;
import com.hp.jipp.model.MediaCol;
import com.hp.jipp.model.MediaColDatabase;
import com.dranotia.lpm.parsing.library.parser.constants.Collation;
import com.dranotia.lpm.parsing.library.parser.constants.Duplex;
import com.dranotia.lpm.parsing.library.parser.constants.Fold;
import com.dranotia.lpm.parsing.library.parser.constants.HolePunch;
import com.dranotia.lpm.parsing.library.parser.constants.MediaSize;
import com.dranotia.lpm.parsing.library.parser.constants.MediaType;
import com.dranotia.lpm.parsing.library.parser.constants.OutputBin;
import com.dranotia.lpm.parsing.library.parser.constants.Staple;
import com.dranotia.lpmc.service.web.printrelease.LateBinding;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.PrintOptionType;
import com.dranotia.mse.lpm.latebinding.ResponseOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kotlin.ranges.IntRange;

import lombok.experimental.UtilityClass;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lombok's UtilityClass makes the class final with a private constructor, so it is only used
 * through its static members.
 */
@UtilityClass
public class IppCapabilities {

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Kotlin's IntRange includes both ends, so 1 and 999 copies are both allowed.
	 */
	public static final IntRange SUPPORTED_COPIES = new IntRange(1, 999);
	public static final IntOrIntRange SUPPORTED_MEDIA_SIZE_X_DIMENSION_RANGE = new IntOrIntRange(9842, 32000);
	public static final IntOrIntRange SUPPORTED_MEDIA_SIZE_Y_DIMENSION_RANGE = new IntOrIntRange(14800, 45720);
	/**
	 * The eight allowed number-up values; Set.of gives an unmodifiable set.
	 */
	public static final Set<IntOrIntRange> SUPPORTED_N_UP_VALUES = Set.of(new IntOrIntRange(1),
			new IntOrIntRange(2),
			new IntOrIntRange(3),
			new IntOrIntRange(4),
			new IntOrIntRange(6),
			new IntOrIntRange(9),
			new IntOrIntRange(12),
			new IntOrIntRange(16));

	public static final int DEFAULT_COPIES = 1;
	/**
	 * Matches the IPP value that the duplex maps pair with Duplex.SIMPLEX.
	 */
	public static final String DEFAULT_DUPLEX_MODE = "one-sided";
	/**
	 * Matches the IPP key that the output bin map pairs with OutputBin.PRINTER.
	 */
	public static final String DEFAULT_OUTPUT_BIN = "auto";
	/**
	 * Matches the IPP value that the collation maps pair with Collation.ON.
	 */
	public static final String DEFAULT_COLLATION = "separate-documents-collated-copies";
	public static final int DEFAULT_N_UP_VALUE = 1;
	/**
	 * Used for all four margins, both in the default media collection and in every media database
	 * entry.
	 */
	private static final int DEFAULT_MARGIN = 212;

	/**
	 * Keys are MediaSize.getName() values and values are IPP media size names; only sizes listed
	 * in populateSupportedMediaSizeMappings appear.
	 */
	public static final Map<String, String> SUPPORTED_CPM_TO_IPP_MEDIA_SIZE_MAPPINGS = populateSupportedMediaSizeMappings();

	/**
	 * Keyed the other way round from the media size map: the IPP media type keyword is the key and
	 * MediaType.getName() is the value.
	 */
	public static final Map<String, String> SUPPORTED_IPP_TO_CPM_MEDIA_TYPE_MAPPINGS = populateSupportedMediaTypeMappings();

	/**
	 * IPP output bin keyword to OutputBin.outputValue(), used when translating an incoming
	 * output-bin attribute.
	 */
	public static final Map<String, String> SUPPORTED_IPP_TO_CPM_OUTPUT_BIN_MAPPINGS = populateSupportedOutputBinMappings();

	/**
	 * Keyed by fixed literal names rather than enum values, and unlike the internal finishing map
	 * it covers two, three and four hole punches on every edge.
	 */
	public static final Map<String, Finishing> SUPPORTED_LDC_TO_IPP_FINISHING_MAPPINGS = populateLDCToIppFinishingMappings();

	/**
	 * Internal duplex value to IPP sides keyword; the inverse of the next map, so the two must be
	 * changed together.
	 */
	private static final Map<String, String> SUPPORTED_CPM_TO_IPP_DUPLEX_MODE_MAPPINGS = populateCpmToIppDuplexModeMappings();

	private static final Map<String, String> SUPPORTED_IPP_TO_CPM_DUPLEX_MODE_MAPPINGS = populateIppToCpmDuplexModeMappings();

	/**
	 * Internal staple and hole punch values to IPP finishings; the source for
	 * supportedFinishings().
	 */
	private static final Map<String, Finishing> SUPPORTED_CPM_TO_IPP_FINISHING_MAPPINGS = populateSupportedCpmToIppFinishingMappings();

	/**
	 * IPP finishing name to internal value; the inverse of the previous map, and it filters which
	 * finishings the request mapping accepts.
	 */
	private static final Map<String, String> SUPPORTED_IPP_TO_CPM_FINISHING_MAPPINGS = populateSupportedIppToCpmFinishingMappings();

	/**
	 * IPP finishing name to the option name (staple or hole punch) it belongs under. It must hold
	 * the same keys as the previous map, because the request mapping filters by that map and then
	 * reads the option name here; a missing key would give an option with a null name.
	 */
	private static final Map<String, String> IPP_TO_CPM_FINISHING_MAPPINGS_CATEGORIES = populateIppFinishingToCpmFinishing();

	/**
	 * Internal collation value to IPP multiple-document-handling keyword; the inverse of the next
	 * map.
	 */
	private static final Map<String, String> SUPPORTED_CPM_TO_IPP_COLLATION_MAPPINGS = populateCpmToIppCollationMappings();

	private static final Map<String, String> SUPPORTED_IPP_TO_CPM_COLLATION_MAPPINGS = populateIppToCpmCollationMappings();

	/**
	 * Returns a fresh set of the IPP media size names, so callers may change it without touching
	 * the map.
	 */
	public static Set<String> supportedMediaSizes() {
		return new HashSet<>(SUPPORTED_CPM_TO_IPP_MEDIA_SIZE_MAPPINGS.values());
	}

	/**
	 * Returns the map's own key set view rather than a copy, so callers must not remove from it;
	 * doing so would drop the mapping.
	 */
	public static Set<String> supportedMediaTypes() {
		return SUPPORTED_IPP_TO_CPM_MEDIA_TYPE_MAPPINGS.keySet();
	}

	public static Set<String> supportedDuplexModes() {
		return new HashSet<>(SUPPORTED_CPM_TO_IPP_DUPLEX_MODE_MAPPINGS.values());
	}

	/**
	 * Like supportedMediaTypes, this returns the live key set of the output bin map.
	 */
	public static Set<String> supportedOutputBins() {
		return SUPPORTED_IPP_TO_CPM_OUTPUT_BIN_MAPPINGS.keySet();
	}

	/**
	 * Built from the internal-to-IPP finishing map, so it lists the eight staple positions, the
	 * three left-edge punches and the generic punch. The wider literal-keyed finishing map is not
	 * reflected here.
	 */
	public static Set<Finishing> supportedFinishings() {
		return new HashSet<>(SUPPORTED_CPM_TO_IPP_FINISHING_MAPPINGS.values());
	}

	public static Set<String> supportedCollations() {
		return new HashSet<>(SUPPORTED_CPM_TO_IPP_COLLATION_MAPPINGS.values());
	}

	/**
	 * A new object is built on each call, so callers may modify the result: letter size,
	 * stationery type, automatic source and the default margin on every side.
	 */
	public static MediaCol getMediaColDefault() {
		final var mediaColDefault = new MediaCol();
		mediaColDefault.setMediaSize(MediaSizes.parse("na_letter_8.5x11in"));
		mediaColDefault.setMediaType(new KeywordOrName("stationery"));
		mediaColDefault.setMediaLeftMargin(DEFAULT_MARGIN);
		mediaColDefault.setMediaRightMargin(DEFAULT_MARGIN);
		mediaColDefault.setMediaTopMargin(DEFAULT_MARGIN);
		mediaColDefault.setMediaBottomMargin(DEFAULT_MARGIN);
		mediaColDefault.setMediaSource(new KeywordOrName("auto"));
		return mediaColDefault;
	}

	/**
	 * Builds one media database entry per supported IPP media size name, with the same type,
	 * source and margins as the default collection.
	 */
	public static Set<MediaColDatabase> getMediaColDatabases() {
		return supportedMediaSizes().stream().map(size -> {
			var mediaColDatabase = new MediaColDatabase();
			MediaCol.MediaSize mediaSize = MediaSizes.parse(size);
			// If the name cannot be parsed or lacks a dimension, the size is left unset and the
			// filter at the end of the stream drops that entry. The result therefore only holds
			// sizes with known dimensions.
			if (mediaSize != null && mediaSize.getXDimension() != null && mediaSize.getYDimension() != null) {
				mediaColDatabase.setMediaSize(
						new MediaColDatabase.MediaSize(new IntOrIntRange(mediaSize.getXDimension()),
								new IntOrIntRange(mediaSize.getYDimension())));
			}
			mediaColDatabase.setMediaType(new KeywordOrName("stationery"));
			mediaColDatabase.setMediaSourceProperties(
					new MediaColDatabase.MediaSourceProperties("short-edge-first", null));
			mediaColDatabase.setMediaLeftMargin(DEFAULT_MARGIN);
			mediaColDatabase.setMediaRightMargin(DEFAULT_MARGIN);
			mediaColDatabase.setMediaTopMargin(DEFAULT_MARGIN);
			mediaColDatabase.setMediaBottomMargin(DEFAULT_MARGIN);
			mediaColDatabase.setMediaSource(new KeywordOrName("auto"));
			return mediaColDatabase;
		}).filter(mediaColDatabase -> mediaColDatabase.getMediaSize() != null).collect(Collectors.toSet());
	}

	/**
	 * Translates the job attributes of an IPP request into late-binding print options and stores
	 * them as a JSON string in localJobMetadata.latebinding, overwriting any earlier value. The
	 * job name comes from the metadata, not from the request. The fold, hole punch and staple
	 * defaults are added only when the request has a job-attributes group; without one, only the
	 * job name is written.
	 */
	public static void mapIppJobAttributesToLatebindRequest(final IppPacket ippRequest,
			final LocalJobMetadata localJobMetadata) {
		try {
			// Only the first group tagged as job attributes is read; any later such group is
			// ignored.
			Optional<AttributeGroup> jobAttributes = ippRequest.getAttributeGroups().stream()
					.filter(attrGroup -> attrGroup.getTag().equals(Tag.jobAttributes))
					.findFirst();

			var printOptions = new ArrayList<ResponseOption>();
			printOptions.add(new ResponseOption("jobName", null, localJobMetadata.JobName, null));

			if (jobAttributes.isPresent()) {
				jobAttributes.get().forEach(attribute -> {
					// Attributes with a null value produce no option.
					if (attribute.getValue() != null) {
						switch (IPPAttributes.getAttributeByName(attribute.getName())) {
							// The copies value is passed on as its string form; SUPPORTED_COPIES
							// is not consulted here.
							case COPIES ->
								printOptions.add(new ResponseOption(PrintOptionType.COPIES.getName(), null,
										attribute.getValue().toString(), null));
							// The option value is a Boolean: true only when the IPP mode string
							// equals the COLOR option name, ignoring case, and false for any other
							// mode.
							case PRINT_COLOR_MODE ->
								printOptions.add(new ResponseOption(PrintOptionType.COLOR.getName(), null,
										attribute.getValue().toString()
												.equalsIgnoreCase(PrintOptionType.COLOR.getName()),
										null));
							// Translated through the reverse duplex map; for example
							// "two-sided-long-edge" becomes Duplex.LONG_EDGE's output value. An
							// unknown keyword gives null, which NON_NULL serialisation leaves out,
							// so the option is written with its name but no value.
							case SIDES ->
								printOptions.add(new ResponseOption(PrintOptionType.DUPLEX.getName(), null,
										SUPPORTED_IPP_TO_CPM_DUPLEX_MODE_MAPPINGS
												.get(attribute.getValue().toString()),
										null));
							// "separate-documents-collated-copies" becomes Collation.ON's output
							// value and the uncollated keyword becomes OFF's. Any other keyword
							// yields a null value, as with sides.
							case MULTIPLE_DOCUMENT_HANDLING -> printOptions
									.add(new ResponseOption(PrintOptionType.COLLATE.getName(), null,
											SUPPORTED_IPP_TO_CPM_COLLATION_MAPPINGS
													.get(attribute.getValue().toString()),

											null));
							// Passed on as its string form; SUPPORTED_N_UP_VALUES is not checked
							// here.
							case NUMBER_UP ->
								printOptions.add(new ResponseOption(PrintOptionType.N_UP.getName(), null,
										attribute.getValue().toString(), null));
							// For example "tray-3" becomes OPTIONALOUTBIN3's output value; a bin
							// not in the map gives a null value.
							case OUTPUT_BIN -> printOptions.add(new ResponseOption(PrintOptionType.OUTPUT_BIN.getName(),
									null,
									SUPPORTED_IPP_TO_CPM_OUTPUT_BIN_MAPPINGS
											.get(attribute.getValue().toString()),
									null));
							case FINISHINGS -> {
								// The jipp attribute is itself a list of its values, so it is cast
								// and each Finishing is reduced to its name.
								List<String> finishings = ((List<Finishing>) attribute).stream().map(Finishing::getName).toList();
								LOGGER.debug("finishings >> {}", finishings);
								// Only the twelve finishings with a reverse mapping pass. Each one
								// adds its own option: for example, stapleTopLeft plus
								// punchTripleLeft add a staple option with Staple.LEFT's value and
								// a hole punch option with HolePunch._3HOLE's value. Two staple
								// finishings add two staple options.
								finishings.stream().filter(SUPPORTED_IPP_TO_CPM_FINISHING_MAPPINGS::containsKey)
										.forEach(finishing -> {
											LOGGER.debug("finishing >> {}", finishing);
											printOptions.add(
													new ResponseOption(IPP_TO_CPM_FINISHING_MAPPINGS_CATEGORIES.get(finishing),
															null,
															SUPPORTED_IPP_TO_CPM_FINISHING_MAPPINGS
																	.get(finishing),
															null));
										});
							}
							// The case null branch is needed because a pattern switch on a null
							// selector would otherwise throw. Unrecognised names and recognised
							// attributes without a branch are both skipped.
							case null, default -> {
							}
						}
					}
				});
				// No IPP attribute maps to fold, so the printer default is always added once job
				// attributes are present.
				printOptions.add(new ResponseOption(PrintOptionType.FOLD.getName(), null,
						Fold.PRINTER.outputValue(), null));
				// The printer default hole punch is added only if no hole punch option came from
				// the finishings, so an explicit punch is kept and not duplicated.
				if (printOptions.stream()
						.filter(responseOption -> Objects.equals(responseOption.getName(),
								PrintOptionType.HOLE_PUNCH.getName()))
						.findFirst()
						.isEmpty()) {
					printOptions.add(new ResponseOption(PrintOptionType.HOLE_PUNCH.getName(), null,
							HolePunch.PRINTER.outputValue(), null));
				}
				// Same rule for staples: the printer default is added only when no staple option
				// was produced above.
				if (printOptions.stream()
						.filter(responseOption -> Objects.equals(responseOption.getName(),
								PrintOptionType.STAPLE.getName()))
						.findFirst()
						.isEmpty()) {
					printOptions.add(new ResponseOption(PrintOptionType.STAPLE.getName(), null,
							Staple.PRINTER.outputValue(), null));
				}
			}

			LateBinding lateBinding = new LateBinding();
			lateBinding.setRequestedOptions(printOptions);
			ObjectMapper objectMapper = new ObjectMapper();
			// NON_NULL drops null fields from the JSON, including the unused ResponseOption
			// arguments and any value that had no mapping.
			objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			localJobMetadata.latebinding = objectMapper.writeValueAsString(lateBinding);
		} catch (JsonProcessingException e) {
			// On a serialisation failure the error is logged and latebinding keeps whatever it
			// held before.
			LOGGER.error("Error while mapping IPP job attributes to Latebind request", e);
		}
	}

	/**
	 * Walks every MediaSize constant and keeps only the twelve handled below; for example
	 * NPAPAPER_ISO_A4's name maps to "iso_a4_210x297mm". These IPP names are what
	 * getMediaColDatabases later parses for dimensions.
	 */
	private static Map<String, String> populateSupportedMediaSizeMappings() {
		final var supportedCpmToIppMediaSizeMappings = new HashMap<String, String>();
		for (final var size : MediaSize.values()) {
			switch (size) {
				case NPAPAPER_LETTER -> supportedCpmToIppMediaSizeMappings.put(size.getName(), "na_letter_8.5x11in");
				case NPAPAPER_11X17 -> supportedCpmToIppMediaSizeMappings.put(size.getName(), "na_ledger_11x17in");
				case NPAPAPER_LEGAL -> supportedCpmToIppMediaSizeMappings.put(size.getName(), "na_legal_8.5x14in");
				case NPAPAPER_EXEC ->
					supportedCpmToIppMediaSizeMappings.put(size.getName(), "na_executive_7.25x10.5in");
				case NPAPAPER_ISO_A3 -> supportedCpmToIppMediaSizeMappings.put(size.getName(), "iso_a3_297x420mm");
				case NPAPAPER_ISO_A4 -> supportedCpmToIppMediaSizeMappings.put(size.getName(), "iso_a4_210x297mm");
				case NPAPAPER_ISO_A5 -> supportedCpmToIppMediaSizeMappings.put(size.getName(), "iso_a5_148x210mm");
				case NPAPAPER_ISO_A6 -> supportedCpmToIppMediaSizeMappings.put(size.getName(), "iso_a6_105x148mm");
				case NPAPAPER_JIS_B4 -> supportedCpmToIppMediaSizeMappings.put(size.getName(), "jis_b4_257x364mm");
				case NPAPAPER_JIS_B5 -> supportedCpmToIppMediaSizeMappings.put(size.getName(), "jis_b5_182x257mm");
				case NPAPAPER_STATEMENT ->
					supportedCpmToIppMediaSizeMappings.put(size.getName(), "na_invoice_5.5x8.5in");
				case NPAPAPER_HAGAKI -> supportedCpmToIppMediaSizeMappings.put(size.getName(), "jpn_hagaki_100x148mm");
				default -> {
					// Sizes without an IPP mapping are not supported
				}
			}
		}
		return supportedCpmToIppMediaSizeMappings;
	}

	/**
	 * Groups IPP finishing names into option categories: every staple variant goes under the
	 * staple option name, and the left-edge punches and the generic punch go under the hole punch
	 * option name. Any key added here needs a matching entry in
	 * populateSupportedIppToCpmFinishingMappings.
	 */
	private static Map<String, String> populateIppFinishingToCpmFinishing() {
		final var supportedIppToCpmFinishingMappings = new HashMap<String, String>();
		supportedIppToCpmFinishingMappings.put(Finishing.stapleTopLeft.getName(), PrintOptionType.STAPLE.getName());
		supportedIppToCpmFinishingMappings.put(Finishing.stapleTopRight.getName(), PrintOptionType.STAPLE.getName());
		supportedIppToCpmFinishingMappings.put(Finishing.stapleBottomLeft.getName(), PrintOptionType.STAPLE.getName());
		supportedIppToCpmFinishingMappings.put(Finishing.stapleBottomRight.getName(), PrintOptionType.STAPLE.getName());
		supportedIppToCpmFinishingMappings.put(Finishing.stapleDualTop.getName(), PrintOptionType.STAPLE.getName());
		supportedIppToCpmFinishingMappings.put(Finishing.stapleDualLeft.getName(), PrintOptionType.STAPLE.getName());
		supportedIppToCpmFinishingMappings.put(Finishing.stapleDualBottom.getName(), PrintOptionType.STAPLE.getName());
		supportedIppToCpmFinishingMappings.put(Finishing.stapleDualRight.getName(), PrintOptionType.STAPLE.getName());
		supportedIppToCpmFinishingMappings.put(Finishing.punchDualLeft.getName(), PrintOptionType.HOLE_PUNCH.getName());
		supportedIppToCpmFinishingMappings.put(Finishing.punchTripleLeft.getName(),
				PrintOptionType.HOLE_PUNCH.getName());
		supportedIppToCpmFinishingMappings.put(Finishing.punchQuadLeft.getName(), PrintOptionType.HOLE_PUNCH.getName());
		supportedIppToCpmFinishingMappings.put(Finishing.punch.getName(), PrintOptionType.HOLE_PUNCH.getName());
		return supportedIppToCpmFinishingMappings;
	}

	/**
	 * Staple and HolePunch output values share one key space here, so they must be distinct
	 * strings, or a later put would replace an earlier entry.
	 */
	private static Map<String, Finishing> populateSupportedCpmToIppFinishingMappings() {
		final var supportedCpmToIppFinishingMappings = new HashMap<String, Finishing>();
		supportedCpmToIppFinishingMappings.put(Staple.LEFT.outputValue(), Finishing.stapleTopLeft);
		supportedCpmToIppFinishingMappings.put(Staple.TOP.outputValue(), Finishing.stapleTopRight);
		supportedCpmToIppFinishingMappings.put(Staple.BOTTOM.outputValue(), Finishing.stapleBottomLeft);
		supportedCpmToIppFinishingMappings.put(Staple.RIGHT.outputValue(), Finishing.stapleBottomRight);
		supportedCpmToIppFinishingMappings.put(Staple.TOPDUAL.outputValue(), Finishing.stapleDualTop);
		supportedCpmToIppFinishingMappings.put(Staple.LEFTDUAL.outputValue(), Finishing.stapleDualLeft);
		supportedCpmToIppFinishingMappings.put(Staple.BOTTOMDUAL.outputValue(), Finishing.stapleDualBottom);
		supportedCpmToIppFinishingMappings.put(Staple.RIGHTDUAL.outputValue(), Finishing.stapleDualRight);
		supportedCpmToIppFinishingMappings.put(HolePunch._2HOLE.outputValue(), Finishing.punchDualLeft);
		supportedCpmToIppFinishingMappings.put(HolePunch._3HOLE.outputValue(), Finishing.punchTripleLeft);
		supportedCpmToIppFinishingMappings.put(HolePunch._4HOLE.outputValue(), Finishing.punchQuadLeft);
		// The printer-default hole punch maps to the generic punch finishing, not to a positioned
		// one.
		supportedCpmToIppFinishingMappings.put(HolePunch.PRINTER.outputValue(), Finishing.punch);
		return supportedCpmToIppFinishingMappings;
	}

	/**
	 * Maps fixed finishing names to IPP finishings, with no lookup through the parsing library
	 * enums. It is the only table here with top, bottom and right edge punches.
	 */
	private static Map<String, Finishing> populateLDCToIppFinishingMappings() {
		final var supportedCpmToIppFinishingMappings = new HashMap<String, Finishing>();
		supportedCpmToIppFinishingMappings.put("StapleTopLeft", Finishing.stapleTopLeft);
		supportedCpmToIppFinishingMappings.put("StapleTopRight", Finishing.stapleTopRight);
		supportedCpmToIppFinishingMappings.put("StapleBottomLeft", Finishing.stapleBottomLeft);
		supportedCpmToIppFinishingMappings.put("StapleBottomRight", Finishing.stapleBottomRight);
		supportedCpmToIppFinishingMappings.put("StapleDualTop", Finishing.stapleDualTop);
		supportedCpmToIppFinishingMappings.put("StapleDualLeft", Finishing.stapleDualLeft);
		supportedCpmToIppFinishingMappings.put("StapleDualBottom", Finishing.stapleDualBottom);
		supportedCpmToIppFinishingMappings.put("StapleDualRight", Finishing.stapleDualRight);
		supportedCpmToIppFinishingMappings.put("_2HolePunchLeftEdge", Finishing.punchDualLeft);
		supportedCpmToIppFinishingMappings.put("_3HolePunchLeftEdge", Finishing.punchTripleLeft);
		supportedCpmToIppFinishingMappings.put("_4HolePunchLeftEdge", Finishing.punchQuadLeft);
		supportedCpmToIppFinishingMappings.put("_2HolePunchTopEdge", Finishing.punchDualTop);
		supportedCpmToIppFinishingMappings.put("_3HolePunchTopEdge", Finishing.punchTripleTop);
		supportedCpmToIppFinishingMappings.put("_4HolePunchTopEdge", Finishing.punchQuadTop);
		supportedCpmToIppFinishingMappings.put("_2HolePunchBottomEdge", Finishing.punchDualBottom);
		supportedCpmToIppFinishingMappings.put("_3HolePunchBottomEdge", Finishing.punchTripleBottom);
		supportedCpmToIppFinishingMappings.put("_4HolePunchBottomEdge", Finishing.punchQuadBottom);
		supportedCpmToIppFinishingMappings.put("_2HolePunchRightEdge", Finishing.punchDualRight);
		supportedCpmToIppFinishingMappings.put("_3HolePunchRightEdge", Finishing.punchTripleRight);
		supportedCpmToIppFinishingMappings.put("_4HolePunchRightEdge", Finishing.punchQuadRight);
		return supportedCpmToIppFinishingMappings;
	}

	/**
	 * The inverse of populateSupportedCpmToIppFinishingMappings, keyed by Finishing.getName(),
	 * since the request mapping works on names. Its keys must match
	 * populateIppFinishingToCpmFinishing's.
	 */
	private static Map<String, String> populateSupportedIppToCpmFinishingMappings() {
		final var supportedIppToCpmFinishingMappings = new HashMap<String, String>();
		supportedIppToCpmFinishingMappings.put(Finishing.stapleTopLeft.getName(), Staple.LEFT.outputValue());
		supportedIppToCpmFinishingMappings.put(Finishing.stapleTopRight.getName(), Staple.TOP.outputValue());
		supportedIppToCpmFinishingMappings.put(Finishing.stapleBottomLeft.getName(), Staple.BOTTOM.outputValue());
		supportedIppToCpmFinishingMappings.put(Finishing.stapleBottomRight.getName(), Staple.RIGHT.outputValue());
		supportedIppToCpmFinishingMappings.put(Finishing.stapleDualTop.getName(), Staple.TOPDUAL.outputValue());
		supportedIppToCpmFinishingMappings.put(Finishing.stapleDualLeft.getName(), Staple.LEFTDUAL.outputValue());
		supportedIppToCpmFinishingMappings.put(Finishing.stapleDualBottom.getName(), Staple.BOTTOMDUAL.outputValue());
		supportedIppToCpmFinishingMappings.put(Finishing.stapleDualRight.getName(), Staple.RIGHTDUAL.outputValue());
		supportedIppToCpmFinishingMappings.put(Finishing.punchDualLeft.getName(), HolePunch._2HOLE.outputValue());
		supportedIppToCpmFinishingMappings.put(Finishing.punchTripleLeft.getName(), HolePunch._3HOLE.outputValue());
		supportedIppToCpmFinishingMappings.put(Finishing.punchQuadLeft.getName(), HolePunch._4HOLE.outputValue());
		supportedIppToCpmFinishingMappings.put(Finishing.punch.getName(), HolePunch.PRINTER.outputValue());
		return supportedIppToCpmFinishingMappings;
	}

	/**
	 * Keys are IPP media type keywords, so lookups start from the IPP side; for example
	 * "cardstock" gives NPAPAPER_TYP_CARD_STOCK's name, and PRINTER is reached through "auto".
	 */
	private static Map<String, String> populateSupportedMediaTypeMappings() {
		final var supportedIppToCpmMediaTypeMappings = new HashMap<String, String>();
		for (final var type : MediaType.values()) {
			switch (type) {
				case PRINTER -> supportedIppToCpmMediaTypeMappings.put("auto", type.getName());
				case NPAPAPER_TYP_PLAIN_PAPER -> supportedIppToCpmMediaTypeMappings.put("stationery", type.getName());
				case NPAPAPER_TYP_COLORED_PAPER ->
					supportedIppToCpmMediaTypeMappings.put("stationery-colored", type.getName());
				case NPAPAPER_TYP_TRANSPARENCY ->
					supportedIppToCpmMediaTypeMappings.put("transparency", type.getName());
				case NPAPAPER_TYP_CARD_STOCK -> supportedIppToCpmMediaTypeMappings.put("cardstock", type.getName());
				case NPAPAPER_TYP_LABELS -> supportedIppToCpmMediaTypeMappings.put("labels", type.getName());
				case NPAPAPER_TYP_LETTERHEAD ->
					supportedIppToCpmMediaTypeMappings.put("stationery-letterhead", type.getName());
				case NPAPAPER_TYP_PREPRINTED ->
					supportedIppToCpmMediaTypeMappings.put("stationery-preprinted", type.getName());
				case NPAPAPER_TYP_BOND -> supportedIppToCpmMediaTypeMappings.put("stationery-bond", type.getName());
				case NPAPAPER_TYP_ENVELOPE -> supportedIppToCpmMediaTypeMappings.put("envelope", type.getName());
				case NPAPAPER_TYP_ROUGH_ENVELOPE ->
					supportedIppToCpmMediaTypeMappings.put("custom-media-type-roughenv", type.getName());
				case NPAPAPER_TYP_GLOSSY ->
					supportedIppToCpmMediaTypeMappings.put("photographic-glossy", type.getName());
				case NPAPAPER_TYP_VINYLLABEL ->
					supportedIppToCpmMediaTypeMappings.put("custom-media-type-vinyllabel", type.getName());
				case NPAPAPER_TYP_HEAVY ->
					supportedIppToCpmMediaTypeMappings.put("stationery-heavyweight", type.getName());
				case NPAPAPER_TYP_LIGHT ->
					supportedIppToCpmMediaTypeMappings.put("stationery-lightweight", type.getName());
				case NPAPAPER_TYP_RECYCLED ->
					supportedIppToCpmMediaTypeMappings.put("custom-media-type-recycled", type.getName());
				case NPAPAPER_TYP_ROUGH ->
					supportedIppToCpmMediaTypeMappings.put("custom-media-type-rough", type.getName());
				default -> {
					// Don't care about types we can't support
				}
			}
		}
		return supportedIppToCpmMediaTypeMappings;
	}

	/**
	 * IPP bin keywords to OutputBin output values: "auto" for PRINTER, "top" for UPPER, and
	 * "tray-N" for OPTIONALOUTBINN with N from 1 to 12. Any other bin is left out, so looking it
	 * up gives null.
	 */
	private static Map<String, String> populateSupportedOutputBinMappings() {
		final var supportedMupToCpmOutputBinMappings = new HashMap<String, String>();
		for (final var bin : OutputBin.values()) {
			switch (bin) {
				case PRINTER -> supportedMupToCpmOutputBinMappings.put("auto", bin.outputValue());
				case UPPER -> supportedMupToCpmOutputBinMappings.put("top", bin.outputValue());
				case OPTIONALOUTBIN1 -> supportedMupToCpmOutputBinMappings.put("tray-1", bin.outputValue());
				case OPTIONALOUTBIN2 -> supportedMupToCpmOutputBinMappings.put("tray-2", bin.outputValue());
				case OPTIONALOUTBIN3 -> supportedMupToCpmOutputBinMappings.put("tray-3", bin.outputValue());
				case OPTIONALOUTBIN4 -> supportedMupToCpmOutputBinMappings.put("tray-4", bin.outputValue());
				case OPTIONALOUTBIN5 -> supportedMupToCpmOutputBinMappings.put("tray-5", bin.outputValue());
				case OPTIONALOUTBIN6 -> supportedMupToCpmOutputBinMappings.put("tray-6", bin.outputValue());
				case OPTIONALOUTBIN7 -> supportedMupToCpmOutputBinMappings.put("tray-7", bin.outputValue());
				case OPTIONALOUTBIN8 -> supportedMupToCpmOutputBinMappings.put("tray-8", bin.outputValue());
				case OPTIONALOUTBIN9 -> supportedMupToCpmOutputBinMappings.put("tray-9", bin.outputValue());
				case OPTIONALOUTBIN10 -> supportedMupToCpmOutputBinMappings.put("tray-10", bin.outputValue());
				case OPTIONALOUTBIN11 -> supportedMupToCpmOutputBinMappings.put("tray-11", bin.outputValue());
				case OPTIONALOUTBIN12 -> supportedMupToCpmOutputBinMappings.put("tray-12", bin.outputValue());
				default -> {
					/* Don't care about trays we don't support */}
			}
		}
		return supportedMupToCpmOutputBinMappings;
	}

	/**
	 * Only SIMPLEX, LONG_EDGE and SHORT_EDGE are mapped; any other Duplex constant is left out.
	 * The three pairs must stay the same as in populateIppToCpmDuplexModeMappings.
	 */
	private static Map<String, String> populateCpmToIppDuplexModeMappings() {
		final var supportedCpmToIppDuplexModeMappings = new HashMap<String, String>();
		for (final var mode : Duplex.values()) {
			switch (mode) {
				case SIMPLEX -> supportedCpmToIppDuplexModeMappings.put(mode.outputValue(), "one-sided");
				case LONG_EDGE -> supportedCpmToIppDuplexModeMappings.put(mode.outputValue(), "two-sided-long-edge");
				case SHORT_EDGE -> supportedCpmToIppDuplexModeMappings.put(mode.outputValue(), "two-sided-short-edge");
				default -> {
				}
			}
		}
		return supportedCpmToIppDuplexModeMappings;
	}

	/**
	 * Mirror of populateCpmToIppDuplexModeMappings with keys and values swapped; an IPP sides
	 * keyword outside these three gives null in the request mapping.
	 */
	private static Map<String, String> populateIppToCpmDuplexModeMappings() {
		final var supportedIppToCpmDuplexModeMappings = new HashMap<String, String>();
		for (final var mode : Duplex.values()) {
			switch (mode) {
				case SIMPLEX -> supportedIppToCpmDuplexModeMappings.put("one-sided", mode.outputValue());
				case LONG_EDGE -> supportedIppToCpmDuplexModeMappings.put("two-sided-long-edge", mode.outputValue());
				case SHORT_EDGE -> supportedIppToCpmDuplexModeMappings.put("two-sided-short-edge", mode.outputValue());
				default -> {
				}
			}
		}
		return supportedIppToCpmDuplexModeMappings;
	}

	/**
	 * Only ON and OFF are mapped, ON to the collated keyword that DEFAULT_COLLATION also uses.
	 * Other Collation constants are left out.
	 */
	private static Map<String, String> populateCpmToIppCollationMappings() {
		final var supportedCpmToIppCollationMappings = new HashMap<String, String>();
		for (final Collation collation : Collation.values()) {
			switch (collation) {
				case ON ->
					supportedCpmToIppCollationMappings.put(collation.outputValue(), "separate-documents-collated-copies");
				case OFF ->
					supportedCpmToIppCollationMappings.put(collation.outputValue(),
							"separate-documents-uncollated-copies");
				default -> {
				}
			}
		}
		return supportedCpmToIppCollationMappings;
	}

	/**
	 * Mirror of populateCpmToIppCollationMappings, used to translate the
	 * multiple-document-handling attribute; keys and values must stay paired with that map.
	 */
	private static Map<String, String> populateIppToCpmCollationMappings() {
		final var supportedIppToCpmCollationMappings = new HashMap<String, String>();
		for (final Collation collation : Collation.values()) {
			switch (collation) {
				case ON ->
					supportedIppToCpmCollationMappings.put("separate-documents-collated-copies", collation.outputValue());
				case OFF ->
					supportedIppToCpmCollationMappings.put("separate-documents-uncollated-copies",
							collation.outputValue());
				default -> {
				}
			}
		}
		return supportedIppToCpmCollationMappings;
	}
}
