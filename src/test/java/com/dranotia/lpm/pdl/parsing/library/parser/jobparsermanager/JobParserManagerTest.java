package com.dranotia.lpm.pdl.parsing.library.parser.jobparsermanager;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.Deflater;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The parser stand-in on a small job of each language it reads, as CapturedJobHandler calls it.
 */
class JobParserManagerTest {

    private static final String UEL = "\u001B%-12345X";

    @TempDir
    Path dir;

    static Stream<Arguments> jobs() {
        String ps = "%!PS-Adobe-3.0\n%%Title: (Minutes)\n%%Pages: 2\n<< /Duplex true /Tumble true /NumCopies 2 >> setpagedevice\n"
                + "%%Page: 1 1\n0 0 1 setrgbcolor showpage\n%%Page: 2 2\nshowpage\n";
        // A prolog naming colour operators, then only greys, as ps2write writes a mono page.
        String greyPs = "%!PS\n/rg /setrgbcolor load def /k /setcmykcolor load def\n0.5 0.5 0.5 rg 0 0 0 1 k showpage\n";
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        pdf.writeBytes(("%PDF-1.7\n1 0 obj\n<< /Type /Catalog /ViewerPreferences << /Duplex /DuplexFlipLongEdge /NumCopies 2 >> >>\n"
                + "endobj\n2 0 obj\n<< /Type /ObjStm /N 3 /First 0 /Filter /FlateDecode >>\nstream\n").getBytes(ISO_8859_1));
        pdf.writeBytes(deflate("<< /Type /Page >> << /Type /Page >> << /Type /Page >>"));
        pdf.writeBytes("\nendstream\nendobj\n3 0 obj\n<< /Length 20 /Filter /FlateDecode >>\nstream\n".getBytes(ISO_8859_1));
        pdf.writeBytes(deflate("q 1 0 0 rg 0 0 10 10 re f Q"));
        pdf.writeBytes("\nendstream\nendobj\n4 0 obj\n<< /Title (Budget) >>\nendobj\n%%EOF\n".getBytes(ISO_8859_1));
        // Copies 2, long-edge duplex, an RGB raster, then two pages: one ended by a form feed, one by Esc E.
        String pcl = "\u001BE\u001B&l2X\u001B&l1S\u001B*r3U page one\f page two\u001BE";
        // Little-endian PCL XL: an RGB colour space, BeginPage with long-edge duplex, EndPage with 3 copies,
        // a second page.
        String pclXl = ") HP-PCL XL;2;0\n\u0041\u00C0\u0002\u00F8\u0003\u006A\u00C0\u0001\u00F8\u0035\u0043"
                + "\u00C1\u0003\u0000\u00F8\u0031\u0044\u0043\u0044\u0042";
        return Stream.of(
                Arguments.of(ps.getBytes(ISO_8859_1), "Minutes", "application/postscript", 2, 2, "shortEdge", true),
                Arguments.of(greyPs.getBytes(ISO_8859_1), null, "application/postscript", 1, 1, "printer", false),
                Arguments.of(pdf.toByteArray(), "Budget", "application/pdf", 3, 2, "longEdge", true),
                Arguments.of((UEL + "@PJL ENTER LANGUAGE=PCL\r\n" + pcl).getBytes(ISO_8859_1), null, "application/pcl", 2, 2,
                        "longEdge", true),
                Arguments.of((UEL + "@PJL ENTER LANGUAGE = PCLXL\n" + pclXl).getBytes(ISO_8859_1), null, "application/pclxl",
                        2, 3, "longEdge", true));
    }

    @ParameterizedTest
    @MethodSource("jobs")
    void readsNamePagesAndOptionsOfEachLanguage(byte[] job, String name, String mimeType, int pages, int copies,
                                               String duplex, boolean color) throws Exception {
        JsonNode metadata = parse(job).get("metadata");
        assertEquals(name, metadata.get("jobName").textValue());
        assertEquals(mimeType, metadata.get("mimeType").asText());
        assertEquals(pages, metadata.get("pageCount").asInt());
        assertEquals(job.length, metadata.get("jobSize").asLong());
        Map<String, String> options = options(metadata);
        assertEquals(String.valueOf(copies), options.get("copies"));
        assertEquals(duplex, options.get("duplex"));
        assertEquals(String.valueOf(color), options.get("color"));
        assertEquals("printer", options.get("staple"));
    }

    @Test
    void pjlSettingsWinOverThePageDescription() throws Exception {
        String job = UEL + "@PJL JOB NAME=\"Ledger\"\r\n@PJL SET USERNAME=\"alice\"\r\n@PJL SET QTY=2\r\n@PJL SET COPIES=3\r\n"
                + "@PJL SET DUPLEX=ON\r\n@PJL SET BINDING=SHORTEDGE\r\n@PJL SET RENDERMODE=GRAYSCALE\r\n@PJL SET STAPLE=TOPDUAL\r\n"
                + "@PJL SET PUNCH=3HOLE\r\n@PJL ENTER LANGUAGE=POSTSCRIPT\r\n%!PS\n%%Title: Other\n"
                + "<< /Duplex true /NumCopies 5 >> setpagedevice 1 0 0 setrgbcolor showpage\n" + UEL;
        JsonNode metadata = parse(job.getBytes(ISO_8859_1)).get("metadata");
        assertEquals("Ledger", metadata.get("jobName").asText());
        assertEquals("alice", metadata.get("userName").asText());
        assertEquals(Map.of("copies", "6", "duplex", "shortEdge", "color", "false", "staple", "topDual", "holePunch", "3hole"),
                options(metadata));
    }

    @Test
    void jobsItCannotReadFailWithTheParsingErrorCode() throws Exception {
        for (String job : new String[] {UEL + "@PJL SET USERNAME=\"alice\"\r\n@PJL ENTER LANGUAGE=FOO\r\nnot a page\n",
                "%PDF-1.7\n1 0 obj\n<< /Type /Catalog >>\nendobj\n%%EOF\n", ") HP-PCL XL;2;0\n\u0041\u00C1\u0003"}) {
            JsonNode output = parse(job.getBytes(ISO_8859_1));
            assertEquals("failure", output.get("result").asText(), job);
            assertTrue(output.get("errorMessage").asText().startsWith(JobParserManager.PARSING_FAILED), job);
        }
    }

    private JsonNode parse(byte[] job) throws Exception {
        Path file = Files.write(dir.resolve("job.prn"), job);
        return new ObjectMapper().readTree(new JobParserManager().getParsedData(file.toString(), true, false)).get("output");
    }

    private static Map<String, String> options(JsonNode metadata) {
        Map<String, String> options = new HashMap<>();
        metadata.get("options").forEach(option -> options.put(option.get("type").asText(), option.get("value").asText()));
        return options;
    }

    private static byte[] deflate(String text) {
        Deflater deflater = new Deflater();
        deflater.setInput(text.getBytes(ISO_8859_1));
        deflater.finish();
        byte[] buffer = new byte[1024];
        byte[] out = Arrays.copyOf(buffer, deflater.deflate(buffer));
        deflater.end();
        return out;
    }
}
