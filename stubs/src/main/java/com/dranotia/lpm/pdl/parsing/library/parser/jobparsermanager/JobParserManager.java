// Stand-in for the maker's PDL parsing library (not available): reads a print job's name, language, page count and options.
package com.dranotia.lpm.pdl.parsing.library.parser.jobparsermanager;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_16BE;

import com.dranotia.lpm.parsing.library.parser.constants.Duplex;
import com.dranotia.lpm.parsing.library.parser.constants.HolePunch;
import com.dranotia.lpm.parsing.library.parser.constants.Rendermode;
import com.dranotia.lpm.parsing.library.parser.constants.Staple;
import com.dranotia.lpm.pdl.parsing.library.parser.pjl.PjlHeader;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses a captured job: an optional PJL header followed by PostScript, PDF, PCL 5 or PCL XL.
 * The result is JSON {"output":{"result","errorMessage","metadata"}}; metadata holds jobName (null
 * when the job names none), userName, mimeType, pageCount, jobSize and options, each option being
 * {type, value, modification}. PJL settings win over those found in the page description.
 */
public class JobParserManager {

    private static final Logger logger = LoggerFactory.getLogger(JobParserManager.class);

    /** Error code of a job whose data could not be parsed. */
    private static final String PARSING_FAILED = "101";

    private static final Map<String, String> MIME_TYPES = Map.of(
            "POSTSCRIPT", "application/postscript",
            "PDF", "application/pdf",
            "PCL", "application/pcl",
            "PCLXL", "application/pclxl");

    private static final Pattern PS_PAGE = Pattern.compile("(?m)^%%Page:");
    private static final Pattern PS_PAGES = Pattern.compile("(?m)^%%Pages:\\s*(\\d+)");
    private static final Pattern PS_SHOWPAGE = Pattern.compile("(?<![/\\w])showpage(?!\\w)");
    private static final Pattern PS_TITLE = Pattern.compile("(?m)^%%Title:[ \\t]*(.*?)\\r?$");
    private static final Pattern PS_COPIES = Pattern.compile("/NumCopies\\s+(\\d+)|/#copies\\s+(\\d+)\\s+def");
    private static final Pattern PS_DUPLEX = Pattern.compile("/(Duplex|Tumble)\\s+(true|false)");
    private static final Pattern PS_COLOR_IMAGE = Pattern.compile("(true|false)\\s+[34]\\s+colorimage|/Device(RGB|CMYK)\\s+setcolorspace");
    /** A colour operator of PostScript or of a PDF content stream, with up to four numeric operands before it. */
    private static final Pattern COLOR_OPERATOR = Pattern.compile("(?<![\\w.+-])((?:[-+]?(?:\\d+\\.?\\d*|\\.\\d+)\\s+){1,4})"
            + "(setrgbcolor|setcmykcolor|sethsbcolor|rg|RG|k|K|scn|SCN|sc|SC)(?![\\w])");
    private static final Pattern PDF_PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern PDF_STREAM = Pattern.compile(">>\\s*stream(\\r\\n|\\n|\\r)");
    private static final Pattern PDF_IMAGE = Pattern.compile("/Subtype\\s*/Image");
    private static final Pattern PDF_TITLE = Pattern.compile("/Title\\s*(\\((?:\\\\.|[^\\\\)])*\\)|<[0-9A-Fa-f\\s]*>)");
    private static final Pattern PDF_COPIES = Pattern.compile("/NumCopies\\s+(\\d+)");
    private static final Pattern PDF_DUPLEX = Pattern.compile("/Duplex\\s*/(Simplex|DuplexFlipShortEdge|DuplexFlipLongEdge)");
    private static final Pattern PDF_COLOR_IMAGE = Pattern.compile("/(ColorSpace|CS)\\s*/(DeviceRGB|DeviceCMYK|CalRGB|RGB|CMYK)\\b");
    private static final Pattern PDF_INLINE_IMAGE = Pattern.compile("(?<!\\w)BI\\s(.{0,300}?)\\sID\\s", Pattern.DOTALL);

    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * What the page description says about the job; null fields were not given there.
     */
    private static class Job {
        int pageCount;
        Integer copies;
        Duplex duplex;
        boolean color;
        String title;
    }

    /**
     * Parses the job file. No thumbnail is made, and the whole document is always read to count
     * its pages, so genThumbnail and fullParsing change nothing here.
     */
    public String getParsedData(String path, boolean genThumbnail, boolean fullParsing) {
        ObjectNode output = mapper.createObjectNode();
        try {
            byte[] data = Files.readAllBytes(Path.of(path));
            ObjectNode metadata = parse(data);
            if (metadata != null) {
                output.put("result", "success");
                output.set("metadata", metadata);
            } else {
                output.put("result", "failure");
                output.put("errorMessage", PARSING_FAILED + ": unknown page description language or no page found");
            }
        } catch (RuntimeException e) {
            logger.error("Unable to parse job {}", path, e);
            output.put("result", "failure");
            output.put("errorMessage", PARSING_FAILED + ": malformed job data");
        } catch (IOException e) {
            logger.error("Unable to read job {}", path, e);
            output.put("result", "failure");
            output.put("errorMessage", "Unable to read job file: " + e.getMessage());
        }
        ObjectNode result = mapper.createObjectNode();
        result.set("output", output);
        return result.toString();
    }

    private ObjectNode parse(byte[] data) {
        PjlHeader pjl = PjlHeader.read(data, data.length);
        int start = pjl.getBodyStart();
        int end = indexOf(data, PjlHeader.UEL.getBytes(ISO_8859_1), start);
        String language = PjlHeader.languageOf(data, start, end);
        if (language == null) {
            language = pjl.getLanguage();
        }
        Job job = new Job();
        switch (language == null ? "" : language) {
            case "POSTSCRIPT" -> parsePostScript(new String(data, start, end - start, ISO_8859_1), job);
            case "PDF" -> parsePdf(data, start, end, job);
            case "PCL" -> parsePcl(data, start, end, job);
            case "PCLXL" -> parsePclXl(data, start, end, job);
            default -> {
                logger.error("Unknown job language: {}", language);
                return null;
            }
        }
        if ("PDF".equals(language) && job.pageCount == 0) {
            logger.error("No page found in PDF job");
            return null;
        }

        String jobName = pjl.get("JOBNAME") != null ? pjl.get("JOBNAME")
                : pjl.getJobName() != null ? pjl.getJobName() : job.title;
        ObjectNode metadata = mapper.createObjectNode();
        metadata.put("jobName", jobName == null || jobName.isBlank() ? null : jobName);
        if (pjl.get("USERNAME") != null) {
            metadata.put("userName", pjl.get("USERNAME"));
        }
        metadata.put("mimeType", MIME_TYPES.get(language));
        metadata.put("pageCount", job.pageCount);
        metadata.put("jobSize", (long) data.length);

        ArrayNode options = metadata.putArray("options");
        Integer copies = pjlCopies(pjl);
        addOption(options, "copies").put("value", copies != null ? copies : job.copies != null ? job.copies : 1);
        String renderMode = pjl.get("RENDERMODE");
        addOption(options, "color").put("value", renderMode != null
                ? Rendermode.COLOR.name().equalsIgnoreCase(renderMode) : job.color);
        Duplex duplex = pjlDuplex(pjl);
        addOption(options, "duplex").put("value", (duplex != null ? duplex
                : job.duplex != null ? job.duplex : Duplex.PRINTER).outputValue());
        addOption(options, "staple").put("value",
                pjlValue(pjl.get("STAPLE"), Staple.values(), Staple::outputValue, Staple.PRINTER).outputValue());
        addOption(options, "holePunch").put("value",
                pjlValue(pjl.get("PUNCH"), HolePunch.values(), HolePunch::outputValue, HolePunch.PRINTER).outputValue());
        logger.debug("Parsed {} job: {}", language, metadata);
        return metadata;
    }

    /**
     * Every option found here can be changed in the PJL header, so all are simple to modify.
     */
    private static ObjectNode addOption(ArrayNode options, String type) {
        return options.addObject().put("type", type).put("modification", "simple");
    }

    /**
     * QTY (collated) and COPIES (uncollated) multiply; null when neither is set.
     */
    private static Integer pjlCopies(PjlHeader pjl) {
        String qty = pjl.get("QTY");
        String copies = pjl.get("COPIES");
        if (qty == null && copies == null) {
            return null;
        }
        return (qty == null ? 1 : Integer.parseInt(qty.trim())) * (copies == null ? 1 : Integer.parseInt(copies.trim()));
    }

    private static Duplex pjlDuplex(PjlHeader pjl) {
        String duplex = pjl.get("DUPLEX");
        if (duplex == null) {
            return null;
        } else if (!duplex.equalsIgnoreCase("ON")) {
            return Duplex.SIMPLEX;
        }
        String binding = pjl.get("BINDING");
        if ("LONGEDGE".equalsIgnoreCase(binding)) {
            return Duplex.LONG_EDGE;
        } else if ("SHORTEDGE".equalsIgnoreCase(binding)) {
            return Duplex.SHORT_EDGE;
        }
        return Duplex.ON;
    }

    /**
     * PJL carries these settings as the upper-case output value; others give the default.
     */
    private static <E extends Enum<E>> E pjlValue(String value, E[] values, Function<E, String> output, E otherwise) {
        for (E each : values) {
            if (output.apply(each).equalsIgnoreCase(value)) {
                return each;
            }
        }
        return otherwise;
    }

    private static void parsePostScript(String body, Job job) {
        job.pageCount = (int) PS_PAGE.matcher(body).results().count();
        if (job.pageCount == 0) {
            Matcher pages = PS_PAGES.matcher(body);
            while (pages.find()) {
                job.pageCount = Integer.parseInt(pages.group(1));
            }
        }
        if (job.pageCount == 0) {
            job.pageCount = (int) PS_SHOWPAGE.matcher(body).results().count();
        }
        Matcher title = PS_TITLE.matcher(body);
        if (title.find()) {
            String text = title.group(1).trim();
            job.title = text.startsWith("(") && text.endsWith(")") ? text.substring(1, text.length() - 1) : text;
        }
        Matcher copies = PS_COPIES.matcher(body);
        while (copies.find()) {
            job.copies = Integer.parseInt(copies.group(1) != null ? copies.group(1) : copies.group(2));
        }
        Boolean duplex = null;
        boolean tumble = false;
        Matcher pageDevice = PS_DUPLEX.matcher(body);
        while (pageDevice.find()) {
            if (pageDevice.group(1).equals("Duplex")) {
                duplex = Boolean.valueOf(pageDevice.group(2));
            } else {
                tumble = Boolean.parseBoolean(pageDevice.group(2));
            }
        }
        if (duplex != null) {
            job.duplex = !duplex ? Duplex.SIMPLEX : tumble ? Duplex.SHORT_EDGE : Duplex.LONG_EDGE;
        }
        job.color = PS_COLOR_IMAGE.matcher(body).find() || hasColor(body);
    }

    /**
     * Counts page objects, also inside compressed object streams. Every Flate stream but images
     * is inflated, so that page contents show their colour operators; an image, also one inline in
     * a page, is colour when its dictionary names an RGB or CMYK colour space.
     */
    private static void parsePdf(byte[] data, int start, int end, Job job) {
        String raw = new String(data, start, end - start, ISO_8859_1);
        StringBuilder text = new StringBuilder(raw);
        Matcher stream = PDF_STREAM.matcher(raw);
        while (stream.find()) {
            String dictionary = raw.substring(Math.max(raw.lastIndexOf(" obj", stream.start()), 0), stream.start());
            if (PDF_IMAGE.matcher(dictionary).find()) {
                job.color |= PDF_COLOR_IMAGE.matcher(dictionary).find();
            } else if (dictionary.contains("/FlateDecode")) {
                try {
                    text.append('\n').append(inflate(data, start + stream.end(), end));
                } catch (DataFormatException e) {
                    // Not valid Flate data; what it holds stays unread.
                    logger.debug("Unable to inflate PDF stream", e);
                }
            }
        }
        String content = text.toString();
        job.pageCount = (int) PDF_PAGE.matcher(content).results().count();
        Matcher title = PDF_TITLE.matcher(content);
        if (title.find()) {
            job.title = pdfString(title.group(1));
        }
        Matcher copies = PDF_COPIES.matcher(content);
        if (copies.find()) {
            job.copies = Integer.parseInt(copies.group(1));
        }
        Matcher duplex = PDF_DUPLEX.matcher(content);
        if (duplex.find()) {
            job.duplex = switch (duplex.group(1)) {
                case "DuplexFlipLongEdge" -> Duplex.LONG_EDGE;
                case "DuplexFlipShortEdge" -> Duplex.SHORT_EDGE;
                default -> Duplex.SIMPLEX;
            };
        }
        Matcher image = PDF_INLINE_IMAGE.matcher(content);
        while (image.find()) {
            job.color |= PDF_COLOR_IMAGE.matcher(image.group(1)).find();
        }
        job.color |= hasColor(content);
    }

    /**
     * True when a colour operator sets a colour that is not a grey: RGB components that differ,
     * CMY components that differ, or an HSB saturation above 0. PDF's sc and scn take three
     * operands in an RGB space and four in a CMYK one.
     */
    private static boolean hasColor(String text) {
        Matcher operator = COLOR_OPERATOR.matcher(text);
        while (operator.find()) {
            double[] v = Pattern.compile("\\s+").splitAsStream(operator.group(1).trim())
                    .mapToDouble(Double::parseDouble).toArray();
            int n = v.length;
            boolean color = switch (operator.group(2)) {
                case "setrgbcolor", "rg", "RG" -> n >= 3 && (v[n - 3] != v[n - 2] || v[n - 2] != v[n - 1]);
                case "setcmykcolor", "k", "K" -> n == 4 && (v[0] != v[1] || v[1] != v[2]);
                case "sethsbcolor" -> n >= 3 && v[n - 2] > 0;
                default -> n == 3 ? v[0] != v[1] || v[1] != v[2] : n == 4 && (v[0] != v[1] || v[1] != v[2]);
            };
            if (color) {
                return true;
            }
        }
        return false;
    }

    private static String inflate(byte[] data, int from, int to) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data, from, to - from);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!inflater.finished() && !inflater.needsInput()) {
            int count = inflater.inflate(buffer);
            if (count == 0 && inflater.needsDictionary()) {
                break;
            }
            out.write(buffer, 0, count);
        }
        inflater.end();
        return out.toString(ISO_8859_1);
    }

    /**
     * Decodes a literal (...) or hex <...> PDF string; a FE FF mark means UTF-16BE.
     */
    private static String pdfString(String token) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (token.startsWith("<")) {
            String hex = token.substring(1, token.length() - 1).replaceAll("\\s", "");
            for (int i = 0; i + 1 < hex.length(); i += 2) {
                bytes.write(Integer.parseInt(hex.substring(i, i + 2), 16));
            }
        } else {
            for (int i = 1; i < token.length() - 1; i++) {
                char c = token.charAt(i);
                if (c == '\\' && i + 1 < token.length() - 1) {
                    c = token.charAt(++i);
                    c = switch (c) {
                        case 'n' -> '\n';
                        case 'r' -> '\r';
                        case 't' -> '\t';
                        default -> c;
                    };
                }
                bytes.write(c);
            }
        }
        byte[] raw = bytes.toByteArray();
        return raw.length >= 2 && (raw[0] & 0xFF) == 0xFE && (raw[1] & 0xFF) == 0xFF
                ? new String(raw, 2, raw.length - 2, UTF_16BE) : new String(raw, ISO_8859_1);
    }

    /**
     * Walks the PCL 5 escape sequences, skipping the binary data some of them carry. A page ends at
     * each form feed and at each page eject (Esc&l0H); Esc&l#X gives the copies, Esc&l#S the duplex
     * mode and Esc*r3U or Esc*r-3U a colour raster.
     */
    private static void parsePcl(byte[] data, int start, int end, Job job) {
        boolean marked = false;
        int i = start;
        while (i < end) {
            int b = data[i] & 0xFF;
            if (b == 0x1B && i + 2 < end && data[i + 1] >= 0x21 && data[i + 1] <= 0x2F) {
                char family = (char) data[i + 1];
                char group = (char) data[i + 2];
                int j = i + 3;
                while (j < end) {
                    int valueStart = j;
                    while (j < end && (Character.isDigit(data[j]) || data[j] == '+' || data[j] == '-' || data[j] == '.')) {
                        j++;
                    }
                    if (j >= end) {
                        break;
                    }
                    String number = new String(data, valueStart, j - valueStart, ISO_8859_1).split("\\.")[0];
                    int value = number.isEmpty() || number.equals("+") || number.equals("-") ? 0 : Integer.parseInt(number);
                    int parameter = data[j++] & 0xFF;
                    String command = "" + family + group + Character.toUpperCase((char) parameter);
                    switch (command) {
                        case "&lX" -> job.copies = value;
                        case "&lS" -> job.duplex = value == 0 ? Duplex.SIMPLEX : value == 2 ? Duplex.SHORT_EDGE : Duplex.LONG_EDGE;
                        case "&lH" -> {
                            if (value == 0 && marked) {
                                job.pageCount++;
                                marked = false;
                            }
                        }
                        case "*rU" -> job.color |= Math.abs(value) == 3;
                        default -> {
                        }
                    }
                    if (command.charAt(2) == 'W' || command.equals("&pX")) {
                        // Binary data (fonts, raster rows, transparent print) follows.
                        j += Math.max(value, 0);
                        marked = true;
                    }
                    if (parameter < 0x60 || parameter > 0x7E) {
                        break;
                    }
                }
                i = j;
            } else if (b == 0x1B) {
                i += 2;
            } else {
                if (b == 0x0C) {
                    job.pageCount++;
                    marked = false;
                } else if (b > 0x20) {
                    marked = true;
                }
                i++;
            }
        }
        // The last page need not end with a form feed.
        if (marked) {
            job.pageCount++;
        }
    }

    /**
     * Walks the PCL XL binary stream: each BeginPage is a page, PageCopies on EndPage the copies,
     * DuplexPageMode or SimplexPageMode on BeginPage the duplex mode, and an RGB colour space colour.
     */
    private static void parsePclXl(byte[] data, int start, int end, Job job) {
        int header = start;
        while (data[header] != '(' && data[header] != ')') {
            header++;
        }
        // The stream header names the byte order: ')' little endian, '(' big endian.
        boolean littleEndian = data[header] == ')';
        int i = indexOf(data, new byte[] {'\n'}, header) + 1;
        long value = 0;
        Map<Integer, Long> attributes = new HashMap<>();
        while (i < end) {
            int tag = data[i++] & 0xFF;
            if (tag >= 0xC0 && tag <= 0xC5) {
                value = number(data, i, tag, littleEndian);
                i += size(tag);
            } else if (tag >= 0xC8 && tag <= 0xCD) {
                int lengthTag = data[i++] & 0xFF;
                long length = number(data, i, lengthTag, littleEndian);
                i += size(lengthTag) + (int) length * size(tag - 8);
            } else if (tag >= 0xD0 && tag <= 0xD5) {
                i += 2 * size(tag - 0x10);
            } else if (tag >= 0xE0 && tag <= 0xE5) {
                i += 4 * size(tag - 0x20);
            } else if (tag == 0xF8) {
                attributes.put(data[i++] & 0xFF, value);
            } else if (tag == 0xF9) {
                attributes.put((int) number(data, i, 0xC1, littleEndian), value);
                i += 2;
            } else if (tag == 0xFA) {
                i += 4 + (int) number(data, i, 0xC2, littleEndian);
            } else if (tag == 0xFB) {
                i += 1 + (data[i] & 0xFF);
            } else if (tag >= 0x41 && tag <= 0xBF) {
                if (tag == 0x43) {
                    job.pageCount++;
                    if (attributes.containsKey(0x35)) {
                        job.duplex = attributes.get(0x35) == 0 ? Duplex.SHORT_EDGE : Duplex.LONG_EDGE;
                    } else if (attributes.containsKey(0x34)) {
                        job.duplex = Duplex.SIMPLEX;
                    }
                } else if (tag == 0x44 && attributes.containsKey(0x31) && job.copies == null) {
                    job.copies = attributes.get(0x31).intValue();
                }
                Long colorSpace = attributes.get(0x03);
                job.color |= colorSpace != null && (colorSpace == 2 || colorSpace == 6);
                attributes.clear();
            }
        }
    }

    private static int size(int tag) {
        return switch (tag) {
            case 0xC0 -> 1;
            case 0xC1, 0xC3 -> 2;
            case 0xC2, 0xC4, 0xC5 -> 4;
            default -> throw new IllegalStateException("Unknown PCL XL data type " + tag);
        };
    }

    private static long number(byte[] data, int at, int tag, boolean littleEndian) {
        int size = size(tag);
        long value = 0;
        for (int k = 0; k < size; k++) {
            int b = data[at + (littleEndian ? size - 1 - k : k)] & 0xFF;
            value = (value << 8) | b;
        }
        return switch (tag) {
            case 0xC3 -> (short) value;
            case 0xC4 -> (int) value;
            case 0xC5 -> (long) Float.intBitsToFloat((int) value);
            default -> value;
        };
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int k = 0; k < pattern.length; k++) {
                if (data[i + k] != pattern[k]) {
                    continue outer;
                }
            }
            return i;
        }
        return data.length;
    }
}
