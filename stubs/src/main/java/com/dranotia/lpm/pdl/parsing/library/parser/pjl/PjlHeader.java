// Stand-in for the maker's PDL parsing library (not available): reads and rewrites a job's PJL header.
package com.dranotia.lpm.pdl.parsing.library.parser.pjl;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The PJL lines between the leading UEL and the ENTER LANGUAGE line (or the first line that is not
 * PJL). Lines are kept as ISO-8859-1 text so that each char is one byte of the job.
 */
public class PjlHeader {

    public static final String UEL = "\u001B%-12345X";

    private static final Pattern SET = Pattern.compile("@PJL\\s+SET\\s+(\\w+)\\s*=\\s*(.*)", Pattern.CASE_INSENSITIVE);
    private static final Pattern JOB_NAME = Pattern.compile("(@PJL\\s+JOB\\s+NAME\\s*=\\s*)(\"[^\"]*\"?|\\S*)(.*)",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern ENTER = Pattern.compile("@PJL\\s+ENTER\\s+LANGUAGE\\s*=\\s*(\\S+)",
            Pattern.CASE_INSENSITIVE);

    private final List<String> lines = new ArrayList<>();
    private boolean present;
    private String language;
    private String eol = "\r\n";
    private int bodyStart;

    /**
     * Reads the header from the first length bytes of a job. Without a leading UEL the job has no
     * header and its body starts at 0.
     */
    public static PjlHeader read(byte[] data, int length) {
        PjlHeader header = new PjlHeader();
        String text = new String(data, 0, length, ISO_8859_1);
        if (!text.startsWith(UEL)) {
            return header;
        }
        header.present = true;
        int pos = UEL.length();
        int newline;
        while ((newline = text.indexOf('\n', pos)) >= 0) {
            String line = text.substring(pos, newline).trim();
            if (!line.isEmpty() && !line.regionMatches(true, 0, "@PJL", 0, 4)) {
                break;
            }
            if (pos == UEL.length() && (newline == pos || text.charAt(newline - 1) != '\r')) {
                header.eol = "\n";
            }
            pos = newline + 1;
            Matcher enter = ENTER.matcher(line);
            if (enter.lookingAt()) {
                header.language = enter.group(1).toUpperCase();
                break;
            }
            if (!line.isEmpty()) {
                header.lines.add(line);
            }
        }
        header.bodyStart = pos;
        return header;
    }

    /**
     * Names the page description language a job body starts with: POSTSCRIPT, PDF, PCLXL, PCL, or
     * null when it is none of them.
     */
    public static String languageOf(byte[] data, int from, int to) {
        int i = from;
        // Skips white space and the ^D that PostScript drivers often put first.
        while (i < to && (data[i] == 0x04 || Character.isWhitespace(data[i]))) {
            i++;
        }
        String start = new String(data, i, Math.min(to - i, 16), ISO_8859_1);
        if (start.startsWith("%!")) {
            return "POSTSCRIPT";
        } else if (start.startsWith("%PDF-")) {
            return "PDF";
        } else if (start.startsWith(") HP-PCL XL") || start.startsWith("( HP-PCL XL")) {
            return "PCLXL";
        } else if (start.startsWith("\u001B")) {
            return "PCL";
        }
        return null;
    }

    public boolean isPresent() {
        return present;
    }

    public String getLanguage() {
        return language;
    }

    public int getBodyStart() {
        return bodyStart;
    }

    /**
     * The value of the last "@PJL SET variable=..." line without quotes, or null.
     */
    public String get(String variable) {
        return decode(value(variable));
    }

    /**
     * The NAME of the "@PJL JOB" line without quotes, or null.
     */
    public String getJobName() {
        String value = null;
        for (String line : lines) {
            Matcher job = JOB_NAME.matcher(line);
            if (job.matches()) {
                value = unquote(job.group(2));
            }
        }
        return decode(value);
    }

    /**
     * Replaces every SET line of the variable by one that sets the value as given.
     */
    public void set(String variable, String value) {
        remove(variable);
        lines.add("@PJL SET " + variable + "=" + value);
    }

    /**
     * Like set, with the value in quotes. A value beyond ASCII is written as UTF-8 and the header
     * says so with STRINGCODESET.
     */
    public void setQuoted(String variable, String value) {
        if (!isAscii(value) && !"UTF8".equalsIgnoreCase(value("STRINGCODESET"))) {
            remove("STRINGCODESET");
            lines.add(0, "@PJL SET STRINGCODESET=UTF8");
        }
        set(variable, "\"" + raw(value) + "\"");
    }

    public void remove(String variable) {
        lines.removeIf(line -> {
            Matcher set = SET.matcher(line);
            return set.matches() && set.group(1).equalsIgnoreCase(variable);
        });
    }

    /**
     * Renames the job on its "@PJL JOB" line, if it has one, and in JOBNAME.
     */
    public void setJobName(String name) {
        lines.replaceAll(line -> {
            Matcher job = JOB_NAME.matcher(line);
            return job.matches() ? job.group(1) + "\"" + raw(name) + "\"" + job.group(3) : line;
        });
        setQuoted("JOBNAME", name);
    }

    /**
     * The header as bytes: UEL, the PJL lines, then ENTER LANGUAGE when the language is known.
     */
    public byte[] toBytes(String enterLanguage) {
        StringBuilder header = new StringBuilder(UEL);
        if (lines.isEmpty()) {
            header.append("@PJL").append(eol);
        }
        lines.forEach(line -> header.append(line).append(eol));
        if (enterLanguage != null) {
            header.append("@PJL ENTER LANGUAGE=").append(enterLanguage).append(eol);
        }
        return header.toString().getBytes(ISO_8859_1);
    }

    private String value(String variable) {
        String value = null;
        for (String line : lines) {
            Matcher set = SET.matcher(line);
            if (set.matches() && set.group(1).equalsIgnoreCase(variable)) {
                value = unquote(set.group(2));
            }
        }
        return value;
    }

    private static String unquote(String value) {
        String text = value.trim();
        if (text.startsWith("\"")) {
            int end = text.indexOf('"', 1);
            text = end < 0 ? text.substring(1) : text.substring(1, end);
        }
        return text;
    }

    /**
     * Lines hold bytes; with STRINGCODESET=UTF8 those bytes are UTF-8 text.
     */
    private String decode(String value) {
        return value != null && "UTF8".equalsIgnoreCase(value("STRINGCODESET"))
                ? new String(value.getBytes(ISO_8859_1), UTF_8) : value;
    }

    private static boolean isAscii(String value) {
        return value.chars().allMatch(c -> c < 0x80);
    }

    private static String raw(String value) {
        return new String(value.getBytes(UTF_8), ISO_8859_1);
    }
}
