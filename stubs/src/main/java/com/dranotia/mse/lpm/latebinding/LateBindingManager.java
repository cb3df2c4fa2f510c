// Stand-in for the maker's late-binding library (not available): applies requested options to a job through its PJL header.
package com.dranotia.mse.lpm.latebinding;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import com.dranotia.lpm.parsing.library.parser.constants.Collation;
import com.dranotia.lpm.parsing.library.parser.constants.Duplex;
import com.dranotia.lpm.parsing.library.parser.constants.Fold;
import com.dranotia.lpm.parsing.library.parser.constants.HolePunch;
import com.dranotia.lpm.parsing.library.parser.constants.MediaSize;
import com.dranotia.lpm.parsing.library.parser.constants.MediaType;
import com.dranotia.lpm.parsing.library.parser.constants.OutputBin;
import com.dranotia.lpm.parsing.library.parser.constants.PaperSource;
import com.dranotia.lpm.parsing.library.parser.constants.Rendermode;
import com.dranotia.lpm.parsing.library.parser.constants.Staple;
import com.dranotia.lpm.pdl.parsing.library.parser.pjl.PjlHeader;
import com.dranotia.mse.lpm.latebinding.ResponseOption.Modification;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes a late-binding request {username, inputFilePath, outputFilePath, parsedData,
 * requestedOptions} and writes the input job to the output path with the requested options set in
 * its PJL header; a job without a header gets one. The page description itself is copied as is.
 */
public class LateBindingManager {

    private static final Logger logger = LoggerFactory.getLogger(LateBindingManager.class);

    private static final String SUCCESS = "success";
    private static final String FAILURE = "failure";

    /** The PJL header must lie within the first bytes of the job. */
    private static final int HEADER_LIMIT = 64 * 1024;

    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Returns OutputJsonData as JSON, with one option per requested option.
     */
    public String processLateBinding(String lateBindingJson) {
        OutputJsonData output = new OutputJsonData();
        List<ResponseOption> options = new ArrayList<>();
        output.setOptions(options);
        List<ResponseOption> requested = List.of();
        Path outputPath = null;
        try {
            JsonNode request = mapper.readTree(lateBindingJson);
            if (request.hasNonNull("requestedOptions")) {
                requested = mapper.convertValue(request.get("requestedOptions"), new TypeReference<>() {});
            }
            Path inputPath = Path.of(request.path("inputFilePath").asText());
            outputPath = Path.of(request.path("outputFilePath").asText());

            try (InputStream in = Files.newInputStream(inputPath)) {
                byte[] head = in.readNBytes(HEADER_LIMIT);
                PjlHeader header = PjlHeader.read(head, head.length);
                for (ResponseOption option : requested) {
                    options.add(apply(header, option));
                }
                String language = header.getLanguage() != null ? header.getLanguage()
                        : PjlHeader.languageOf(head, header.getBodyStart(), head.length);
                try (OutputStream out = Files.newOutputStream(outputPath)) {
                    out.write(header.toBytes(language));
                    out.write(head, header.getBodyStart(), head.length - header.getBodyStart());
                    in.transferTo(out);
                    if (!header.isPresent()) {
                        out.write(PjlHeader.UEL.getBytes(ISO_8859_1));
                    }
                }
            }
            output.setResult(SUCCESS);
        } catch (Exception e) {
            logger.error("Late binding failed", e);
            // No option took effect, since no job was written.
            options.clear();
            requested.forEach(option -> options.add(new ResponseOption(option.getName(),
                    option.getModification() != null ? option.getModification() : Modification.SIMPLE,
                    option.getValue(), FAILURE)));
            deleteQuietly(outputPath);
            output.setResult(FAILURE);
            output.setErrorMessage("Unable to late-bind job: " + e);
        }
        return mapper.valueToTree(output).toString();
    }

    /**
     * Sets one option in the header. An option that is disabled, unknown or has a value the job
     * cannot take is left out and reported as a failure.
     */
    private ResponseOption apply(PjlHeader header, ResponseOption requested) {
        Modification modification = requested.getModification() != null ? requested.getModification() : Modification.SIMPLE;
        ResponseOption result = new ResponseOption(requested.getName(), modification, requested.getValue(), FAILURE);
        Object value = requested.getValue();
        if (modification == Modification.DISABLED || value == null || requested.getName() == null) {
            return result;
        }
        String text = value.toString();
        boolean applied = switch (requested.getName()) {
            case "userName" -> {
                header.setQuoted("USERNAME", text);
                yield true;
            }
            case "jobName" -> {
                header.setJobName(text);
                yield true;
            }
            case "copies" -> setCopies(header, text);
            case "color" -> {
                Rendermode mode = value instanceof Boolean color ? (color ? Rendermode.COLOR : Rendermode.GRAYSCALE)
                        : find(Rendermode.values(), Rendermode::outputValue, text);
                if (mode != null) {
                    header.set("RENDERMODE", mode.name());
                }
                yield mode != null;
            }
            case "duplex" -> setDuplex(header, find(Duplex.values(), Duplex::outputValue, text));
            case "staple" -> setEnum(header, "STAPLE", Staple.values(), Staple::outputValue, Staple::outputValue, text);
            case "holePunch" -> setEnum(header, "PUNCH", HolePunch.values(), HolePunch::outputValue, HolePunch::outputValue, text);
            case "outputBin" -> setEnum(header, "OUTBIN", OutputBin.values(), OutputBin::outputValue, OutputBin::outputValue, text);
            case "collation" -> setEnum(header, "COLLATE", Collation.values(), Collation::outputValue, Collation::outputValue, text);
            case "fold" -> setEnum(header, "FOLD", Fold.values(), Fold::outputValue, Fold::outputValue, text);
            case "mediaSize" -> setEnum(header, "PAPER", MediaSize.values(), MediaSize::getName, MediaSize::outputValue, text);
            case "mediaType" -> setEnum(header, "MEDIATYPE", MediaType.values(), MediaType::getName, MediaType::outputValue, text);
            case "paperSource" -> setEnum(header, "MEDIASOURCE", PaperSource.values(), PaperSource::getName, PaperSource::outputValue, text);
            // PJL cannot place several pages on a sheet, so only one-up is met.
            case "nUp" -> "1".equals(text.trim());
            default -> false;
        };
        if (applied) {
            result.setResult(SUCCESS);
        } else {
            logger.warn("Option {}={} not applied", requested.getName(), value);
        }
        return result;
    }

    /**
     * Copies go in COPIES; a QTY line would multiply them, so it goes.
     */
    private static boolean setCopies(PjlHeader header, String text) {
        try {
            int copies = Integer.parseInt(text.trim());
            if (copies < 1 || copies > 999) {
                return false;
            }
            header.remove("QTY");
            header.set("COPIES", String.valueOf(copies));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean setDuplex(PjlHeader header, Duplex duplex) {
        if (duplex == null) {
            return false;
        }
        header.remove("DUPLEX");
        header.remove("BINDING");
        switch (duplex) {
            case SIMPLEX -> header.set("DUPLEX", "OFF");
            case LONG_EDGE, SHORT_EDGE -> {
                header.set("DUPLEX", "ON");
                header.set("BINDING", duplex == Duplex.LONG_EDGE ? "LONGEDGE" : "SHORTEDGE");
            }
            case ON -> header.set("DUPLEX", "ON");
            default -> {
                // PRINTER: the printer's own setting applies.
            }
        }
        return true;
    }

    /**
     * Matches the value against the option names, or the output values, of the constants. PRINTER
     * removes the setting so the printer's own applies; any other constant sets the variable to its
     * upper-case output value.
     */
    private static <E extends Enum<E>> boolean setEnum(PjlHeader header, String variable, E[] values,
            Function<E, String> name, Function<E, String> output, String text) {
        E value = find(values, name, text);
        if (value == null) {
            value = find(values, output, text);
        }
        if (value == null) {
            return false;
        }
        if (value.name().equals("PRINTER")) {
            header.remove(variable);
        } else {
            header.set(variable, output.apply(value).toUpperCase());
        }
        return true;
    }

    private static void deleteQuietly(Path path) {
        try {
            if (path != null) {
                Files.deleteIfExists(path);
            }
        } catch (Exception e) {
            logger.warn("Unable to delete {}", path, e);
        }
    }

    private static <E extends Enum<E>> E find(E[] values, Function<E, String> name, String text) {
        for (E each : values) {
            if (name.apply(each).equalsIgnoreCase(text.trim()) || each.name().equalsIgnoreCase(text.trim())) {
                return each;
            }
        }
        return null;
    }
}
