// Plain stand-in of Minecraft 1.20.1's TextRenderer for this project's host (no rendering engine), not Minecraft itself:
// a small monospaced pixel font (5x7 glyphs, descenders below, 6 px advance, 9 px line) for printable
// ASCII plus a few symbols; accented Latin letters use their base letter. Measuring, trimming,
// wrapping and drawing (class_332) all go through the same glyphs.
package net.minecraft;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every glyph here advances a fixed 6 px (7 in bold), unlike Minecraft's default font, where
 * widths differ by character ('i' and 'l' are narrower), so widths, trims and line breaks measured
 * here differ from the game's.
 */
public class class_327 {
    /** Advance of one glyph in GUI pixels (5 px glyph and 1 px spacing); bold adds one. */
    static final int ADVANCE = 6;

    public final int field_2000 = 9;

    private static final Map<Character, boolean[][]> GLYPHS = new HashMap<>();
    private static final boolean[][] UNKNOWN;

    /**
     * A § formatting code counts here as ordinary characters, the § itself measuring 6 px as the
     * unknown box, whereas Minecraft skips such codes when measuring a string.
     */
    public int method_1727(String text) {
        return width(text, false);
    }

    public int method_27525(class_5348 text) {
        if (text == null) {
            return 0;
        }
        int[] width = {0};
        parts(text, (piece, color, bold) -> width[0] += width(piece, bold));
        return width[0];
    }

    /** The longest start of the string that is at most maxWidth wide. */
    public String method_27523(String text, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += advance(text.charAt(i), false);
            if (width > maxWidth) {
                return text.substring(0, i);
            }
        }
        return text;
    }

    /**
     * Word-wraps into lines at most maxWidth wide, keeping colours and bold: breaks at the last space
     * (dropped) or, for a word wider than the line, inside the word; a newline always breaks. An
     * empty text gives one empty line.
     */
    public List<class_5481> method_1728(class_5348 text, int maxWidth) {
        List<StyledChar> chars = new ArrayList<>();
        parts(text, (piece, color, bold) -> {
            for (int i = 0; i < piece.length(); i++) {
                chars.add(new StyledChar(piece.charAt(i), color, bold));
            }
        });
        List<class_5481> lines = new ArrayList<>();
        int start = 0;
        while (true) {
            int width = 0;
            int lastSpace = -1;
            int end = start;
            boolean newline = false;
            while (end < chars.size()) {
                StyledChar c = chars.get(end);
                if (c.c == '\n') {
                    newline = true;
                    break;
                }
                int w = advance(c.c, c.bold);
                if (width + w > maxWidth && end > start) {
                    break;
                }
                if (c.c == ' ') {
                    lastSpace = end;
                }
                width += w;
                end++;
            }
            if (end >= chars.size() || newline) {
                lines.add(line(chars, start, end));
                if (!newline) {
                    return lines;
                }
                start = end + 1;
                continue;
            }
            if (chars.get(end).c == ' ') {
                // the break falls on a space: drop it
                lines.add(line(chars, start, end));
                start = end + 1;
            } else if (lastSpace > start) {
                lines.add(line(chars, start, lastSpace));
                start = lastSpace + 1;
            } else {
                lines.add(line(chars, start, end));
                start = end;
            }
        }
    }

    private static class_5481 line(List<StyledChar> chars, int from, int to) {
        List<class_5481.Run> runs = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        class_124 color = null;
        boolean bold = false;
        for (int i = from; i < to; i++) {
            StyledChar c = chars.get(i);
            if (builder.length() > 0 && (c.color != color || c.bold != bold)) {
                runs.add(new class_5481.Run(builder.toString(), color, bold));
                builder.setLength(0);
            }
            color = c.color;
            bold = c.bold;
            builder.append(c.c);
        }
        if (builder.length() > 0) {
            runs.add(new class_5481.Run(builder.toString(), color, bold));
        }
        return new class_5481(runs);
    }

    private record StyledChar(char c, class_124 color, boolean bold) {
    }

    private static void parts(class_5348 text, class_2561.Part part) {
        if (text instanceof class_2561 styled) {
            styled.visitParts(part);
        } else {
            part.accept(text.getString(), null, false);
        }
    }

    static int width(String text, boolean bold) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += advance(text.charAt(i), bold);
        }
        return width;
    }

    static int advance(char c, boolean bold) {
        return glyphs(c).length * (ADVANCE + (bold ? 1 : 0));
    }

    /** The glyphs drawn for one character: usually one, "..." for an ellipsis, none for a newline. */
    static boolean[][][] glyphs(char c) {
        if (c == '\n' || c == '\r') {
            return new boolean[0][][];
        }
        String mapped = map(c);
        boolean[][][] result = new boolean[mapped.length()][][];
        for (int i = 0; i < mapped.length(); i++) {
            result[i] = GLYPHS.getOrDefault(mapped.charAt(i), UNKNOWN);
        }
        return result;
    }

    private static String map(char c) {
        if (GLYPHS.containsKey(c)) {
            return String.valueOf(c);
        }
        switch (c) {
            case '\u00A0': case '\u2007': case '\u202F': case '\t': return " ";
            case '\u2018': case '\u2019': case '\u201A': case '\u2032': case '\u00B4': return "'";
            case '\u201C': case '\u201D': case '\u201E': case '\u2033': case '\u00AB': case '\u00BB': return "\"";
            case '\u2010': case '\u2011': case '\u2012': case '\u2013': case '\u2014': case '\u2212': return "-";
            case '\u2026': return "...";
            case '\u00B7': case '\u2022': case '\u25CF': return "\u2022";
            case '\u25B6': case '\u25BA': case '\u2192': case '\u27A1': return "\u25B6";
            case '\u25C0': case '\u25C4': case '\u2190': case '\u2B05': return "\u25C0";
            case '\u2713': case '\u2714': return "\u2714";
            case '\u2715': case '\u2716': case '\u2717': case '\u2718': return "\u00D7";
            case '\u2606': case '\u2605': return "\u2605";
            case '\u00DF': return "ss";
            case '\u00C6': return "AE";
            case '\u00E6': return "ae";
            case '\u00D8': return "O";
            case '\u00F8': return "o";
            default:
                break;
        }
        // accented Latin letters: their base letter
        String stripped = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        if (stripped.length() == 1 && GLYPHS.containsKey(stripped.charAt(0))) {
            return stripped;
        }
        return String.valueOf(c);
    }

    private static void glyph(char c, String... rows) {
        boolean[][] bits = new boolean[rows.length][5];
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < 5; x++) {
                bits[y][x] = rows[y].charAt(x) == '#';
            }
        }
        GLYPHS.put(c, bits);
    }

    static {
        // rows 0-6 sit on the line, rows 7-8 are descenders
        glyph(' ', ".....");
        glyph('!', "..#..", "..#..", "..#..", "..#..", "..#..", ".....", "..#..");
        glyph('"', ".#.#.", ".#.#.");
        glyph('#', ".#.#.", ".#.#.", "#####", ".#.#.", "#####", ".#.#.", ".#.#.");
        glyph('$', "..#..", ".####", "#.#..", ".###.", "..#.#", "####.", "..#..");
        glyph('%', "##...", "##..#", "...#.", "..#..", ".#...", "#..##", "...##");
        glyph('&', ".##..", "#..#.", "#.#..", ".#...", "#.#.#", "#..#.", ".##.#");
        glyph('\'', "..#..", "..#..");
        glyph('(', "...#.", "..#..", ".#...", ".#...", ".#...", "..#..", "...#.");
        glyph(')', ".#...", "..#..", "...#.", "...#.", "...#.", "..#..", ".#...");
        glyph('*', ".....", "..#..", "#.#.#", ".###.", "#.#.#", "..#..", ".....");
        glyph('+', ".....", "..#..", "..#..", "#####", "..#..", "..#..", ".....");
        glyph(',', ".....", ".....", ".....", ".....", ".....", "..#..", "..#..", ".#...");
        glyph('-', ".....", ".....", ".....", "#####", ".....", ".....", ".....");
        glyph('.', ".....", ".....", ".....", ".....", ".....", ".....", "..#..");
        glyph('/', "....#", "....#", "...#.", "..#..", ".#...", "#....", "#....");
        glyph('0', ".###.", "#...#", "#..##", "#.#.#", "##..#", "#...#", ".###.");
        glyph('1', "..#..", ".##..", "..#..", "..#..", "..#..", "..#..", ".###.");
        glyph('2', ".###.", "#...#", "....#", "...#.", "..#..", ".#...", "#####");
        glyph('3', "#####", "...#.", "..#..", "...#.", "....#", "#...#", ".###.");
        glyph('4', "...#.", "..##.", ".#.#.", "#..#.", "#####", "...#.", "...#.");
        glyph('5', "#####", "#....", "####.", "....#", "....#", "#...#", ".###.");
        glyph('6', "..##.", ".#...", "#....", "####.", "#...#", "#...#", ".###.");
        glyph('7', "#####", "....#", "...#.", "..#..", ".#...", ".#...", ".#...");
        glyph('8', ".###.", "#...#", "#...#", ".###.", "#...#", "#...#", ".###.");
        glyph('9', ".###.", "#...#", "#...#", ".####", "....#", "...#.", ".##..");
        glyph(':', ".....", ".....", "..#..", ".....", ".....", ".....", "..#..");
        glyph(';', ".....", ".....", "..#..", ".....", ".....", "..#..", "..#..", ".#...");
        glyph('<', "...#.", "..#..", ".#...", "#....", ".#...", "..#..", "...#.");
        glyph('=', ".....", ".....", "#####", ".....", "#####", ".....", ".....");
        glyph('>', ".#...", "..#..", "...#.", "....#", "...#.", "..#..", ".#...");
        glyph('?', ".###.", "#...#", "....#", "...#.", "..#..", ".....", "..#..");
        glyph('@', ".###.", "#...#", "#.###", "#.#.#", "#.###", "#....", ".####");
        glyph('A', ".###.", "#...#", "#...#", "#####", "#...#", "#...#", "#...#");
        glyph('B', "####.", "#...#", "#...#", "####.", "#...#", "#...#", "####.");
        glyph('C', ".###.", "#...#", "#....", "#....", "#....", "#...#", ".###.");
        glyph('D', "####.", "#...#", "#...#", "#...#", "#...#", "#...#", "####.");
        glyph('E', "#####", "#....", "#....", "####.", "#....", "#....", "#####");
        glyph('F', "#####", "#....", "#....", "####.", "#....", "#....", "#....");
        glyph('G', ".###.", "#...#", "#....", "#.###", "#...#", "#...#", ".####");
        glyph('H', "#...#", "#...#", "#...#", "#####", "#...#", "#...#", "#...#");
        glyph('I', ".###.", "..#..", "..#..", "..#..", "..#..", "..#..", ".###.");
        glyph('J', "..###", "...#.", "...#.", "...#.", "...#.", "#..#.", ".##..");
        glyph('K', "#...#", "#..#.", "#.#..", "##...", "#.#..", "#..#.", "#...#");
        glyph('L', "#....", "#....", "#....", "#....", "#....", "#....", "#####");
        glyph('M', "#...#", "##.##", "#.#.#", "#.#.#", "#...#", "#...#", "#...#");
        glyph('N', "#...#", "#...#", "##..#", "#.#.#", "#..##", "#...#", "#...#");
        glyph('O', ".###.", "#...#", "#...#", "#...#", "#...#", "#...#", ".###.");
        glyph('P', "####.", "#...#", "#...#", "####.", "#....", "#....", "#....");
        glyph('Q', ".###.", "#...#", "#...#", "#...#", "#.#.#", "#..#.", ".##.#");
        glyph('R', "####.", "#...#", "#...#", "####.", "#.#..", "#..#.", "#...#");
        glyph('S', ".####", "#....", "#....", ".###.", "....#", "....#", "####.");
        glyph('T', "#####", "..#..", "..#..", "..#..", "..#..", "..#..", "..#..");
        glyph('U', "#...#", "#...#", "#...#", "#...#", "#...#", "#...#", ".###.");
        glyph('V', "#...#", "#...#", "#...#", "#...#", "#...#", ".#.#.", "..#..");
        glyph('W', "#...#", "#...#", "#...#", "#.#.#", "#.#.#", "#.#.#", ".#.#.");
        glyph('X', "#...#", "#...#", ".#.#.", "..#..", ".#.#.", "#...#", "#...#");
        glyph('Y', "#...#", "#...#", ".#.#.", "..#..", "..#..", "..#..", "..#..");
        glyph('Z', "#####", "....#", "...#.", "..#..", ".#...", "#....", "#####");
        glyph('[', ".###.", ".#...", ".#...", ".#...", ".#...", ".#...", ".###.");
        glyph('\\', "#....", "#....", ".#...", "..#..", "...#.", "....#", "....#");
        glyph(']', ".###.", "...#.", "...#.", "...#.", "...#.", "...#.", ".###.");
        glyph('^', "..#..", ".#.#.", "#...#");
        glyph('_', ".....", ".....", ".....", ".....", ".....", ".....", ".....", "#####");
        glyph('`', ".#...", "..#..");
        glyph('a', ".....", ".....", ".###.", "....#", ".####", "#...#", ".####");
        glyph('b', "#....", "#....", "#.##.", "##..#", "#...#", "#...#", "####.");
        glyph('c', ".....", ".....", ".###.", "#....", "#....", "#...#", ".###.");
        glyph('d', "....#", "....#", ".##.#", "#..##", "#...#", "#...#", ".####");
        glyph('e', ".....", ".....", ".###.", "#...#", "#####", "#....", ".###.");
        glyph('f', "..##.", ".#..#", ".#...", "###..", ".#...", ".#...", ".#...");
        glyph('g', ".....", ".....", ".####", "#...#", "#...#", "#...#", ".####", "....#", ".###.");
        glyph('h', "#....", "#....", "#.##.", "##..#", "#...#", "#...#", "#...#");
        glyph('i', "..#..", ".....", ".##..", "..#..", "..#..", "..#..", ".###.");
        glyph('j', "...#.", ".....", "..##.", "...#.", "...#.", "...#.", "...#.", "#..#.", ".##..");
        glyph('k', "#....", "#....", "#..#.", "#.#..", "##...", "#.#..", "#..#.");
        glyph('l', ".##..", "..#..", "..#..", "..#..", "..#..", "..#..", ".###.");
        glyph('m', ".....", ".....", "##.#.", "#.#.#", "#.#.#", "#.#.#", "#.#.#");
        glyph('n', ".....", ".....", "#.##.", "##..#", "#...#", "#...#", "#...#");
        glyph('o', ".....", ".....", ".###.", "#...#", "#...#", "#...#", ".###.");
        glyph('p', ".....", ".....", "####.", "#...#", "#...#", "#...#", "####.", "#....", "#....");
        glyph('q', ".....", ".....", ".####", "#...#", "#...#", "#...#", ".####", "....#", "....#");
        glyph('r', ".....", ".....", "#.##.", "##..#", "#....", "#....", "#....");
        glyph('s', ".....", ".....", ".####", "#....", ".###.", "....#", "####.");
        glyph('t', ".#...", ".#...", "###..", ".#...", ".#...", ".#..#", "..##.");
        glyph('u', ".....", ".....", "#...#", "#...#", "#...#", "#..##", ".##.#");
        glyph('v', ".....", ".....", "#...#", "#...#", "#...#", ".#.#.", "..#..");
        glyph('w', ".....", ".....", "#...#", "#...#", "#.#.#", "#.#.#", ".#.#.");
        glyph('x', ".....", ".....", "#...#", ".#.#.", "..#..", ".#.#.", "#...#");
        glyph('y', ".....", ".....", "#...#", "#...#", "#...#", "#...#", ".####", "....#", ".###.");
        glyph('z', ".....", ".....", "#####", "...#.", "..#..", ".#...", "#####");
        glyph('{', "...##", "..#..", "..#..", ".#...", "..#..", "..#..", "...##");
        glyph('|', "..#..", "..#..", "..#..", "..#..", "..#..", "..#..", "..#..");
        glyph('}', "##...", "..#..", "..#..", "...#.", "..#..", "..#..", "##...");
        glyph('~', ".....", ".....", ".#...", "#.#.#", "...#.");
        // a few symbols
        glyph('\u2022', ".....", ".....", ".###.", ".###.", ".###.");
        glyph('\u25B6', "#....", "##...", "###..", "####.", "###..", "##...", "#....");
        glyph('\u25C0', "....#", "...##", "..###", ".####", "..###", "...##", "....#");
        glyph('\u2714', ".....", "....#", "...##", "#.##.", "###..", ".#...", ".....");
        glyph('\u00D7', ".....", "#...#", ".#.#.", "..#..", ".#.#.", "#...#", ".....");
        glyph('\u2605', "..#..", "..#..", "#####", ".###.", ".###.", "##.##", "#...#");
        glyph('\u00B0', ".##..", "#..#.", ".##..");
        UNKNOWN = new boolean[7][5];
        String[] box = {"#####", "#...#", "#...#", "#...#", "#...#", "#...#", "#####"};
        for (int y = 0; y < 7; y++) {
            for (int x = 0; x < 5; x++) {
                UNKNOWN[y][x] = box[y].charAt(x) == '#';
            }
        }
    }
}
