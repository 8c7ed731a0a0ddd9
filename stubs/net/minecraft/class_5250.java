// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// MutableText: a literal or a translation key with arguments, a colour, bold, and appended texts.
// getString translates through assets/<mod id>/lang/en_us.json on the classpath; an unknown key
// comes out as the key followed by its arguments.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public class class_5250 implements class_2561 {
    private static Map<String, String> language;

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_124 color;
    private boolean bold;

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        // Every formatting other than bold, including italic, underline and reset, is stored here
        // as the colour and replaces any earlier one; the game gives each such formatting its own
        // style flag and clears the style on reset.
        if (formatting == class_124.field_1067) {
            bold = true;
        } else {
            color = formatting;
        }
        return this;
    }

    public class_5250 method_27695(class_124... formattings) {
        for (class_124 formatting : formattings) {
            method_27692(formatting);
        }
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args);
        copy.siblings.addAll(siblings);
        copy.color = color;
        copy.bold = bold;
        return copy;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder();
        visitParts((text, partColor, partBold) -> builder.append(text));
        return builder.toString();
    }

    @Override
    public void visitParts(Part part) {
        visit(part, null, false);
    }

    private void visit(Part part, class_124 parentColor, boolean parentBold) {
        class_124 ownColor = color != null ? color : parentColor;
        boolean ownBold = bold || parentBold;
        if (literal != null) {
            part.accept(literal, ownColor, ownBold);
        } else {
            String format = translations().get(key);
            if (format == null) {
                // The game shows only the key for a translation it lacks; this stub also appends
                // each argument after a space, so a missing key with arguments "a" and 2 reads as
                // the key, then " a", then " 2".
                part.accept(key, ownColor, ownBold);
                for (Object arg : args) {
                    part.accept(" ", ownColor, ownBold);
                    visitArgument(arg, part, ownColor, ownBold);
                }
            } else {
                visitFormat(format, part, ownColor, ownBold);
            }
        }
        for (class_2561 sibling : siblings) {
            visitChild(sibling, part, ownColor, ownBold);
        }
    }

    /** %s takes the next argument, %n$s the n-th one, %% is a percent sign. */
    private void visitFormat(String format, Part part, class_124 ownColor, boolean ownBold) {
        int next = 0;
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 >= format.length()) {
                plain.append(c);
                continue;
            }
            int end = i + 1;
            while (end < format.length() && Character.isDigit(format.charAt(end))) {
                end++;
            }
            int index;
            if (format.charAt(i + 1) == '%') {
                plain.append('%');
                i++;
                continue;
            } else if (format.charAt(i + 1) == 's') {
                index = next++;
                end = i + 1;
            } else if (end > i + 1 && format.startsWith("$s", end)) {
                index = Integer.parseInt(format.substring(i + 1, end)) - 1;
                end += 1;
            } else {
                plain.append(c);
                continue;
            }
            if (plain.length() > 0) {
                part.accept(plain.toString(), ownColor, ownBold);
                plain.setLength(0);
            }
            if (index >= 0 && index < args.length) {
                visitArgument(args[index], part, ownColor, ownBold);
            }
            i = end;
        }
        if (plain.length() > 0) {
            part.accept(plain.toString(), ownColor, ownBold);
        }
    }

    private static void visitArgument(Object arg, Part part, class_124 color, boolean bold) {
        if (arg instanceof class_2561 text) {
            visitChild(text, part, color, bold);
        } else {
            part.accept(String.valueOf(arg), color, bold);
        }
    }

    private static void visitChild(class_2561 text, Part part, class_124 color, boolean bold) {
        if (text instanceof class_5250 mutable) {
            mutable.visit(part, color, bold);
        } else {
            text.visitParts((piece, pieceColor, pieceBold) -> part.accept(piece,
                    pieceColor != null ? pieceColor : color, pieceBold || bold));
        }
    }

    /** Every en_us.json of every mod on the classpath, read once. */
    private static synchronized Map<String, String> translations() {
        if (language == null) {
            language = new HashMap<>();
            for (String modId : FabricLoader.getInstance().modIds()) {
                try {
                    Enumeration<URL> files = class_5250.class.getClassLoader()
                            .getResources("assets/" + modId + "/lang/en_us.json");
                    while (files.hasMoreElements()) {
                        try (InputStream input = files.nextElement().openStream()) {
                            Map<String, String> entries = new Gson().fromJson(
                                    new InputStreamReader(input, StandardCharsets.UTF_8),
                                    new TypeToken<Map<String, String>>() { }.getType());
                            language.putAll(entries);
                        }
                    }
                } catch (Exception exception) {
                    throw new IllegalStateException("Could not read the language files of " + modId, exception);
                }
            }
        }
        return language;
    }
}
