// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// Formatting, the chat colours and bold.
package net.minecraft;

public enum class_124 {
    field_1074("black", 0x000000),
    field_1058("dark_blue", 0x0000AA),
    field_1077("dark_green", 0x00AA00),
    field_1062("dark_aqua", 0x00AAAA),
    field_1079("dark_red", 0xAA0000),
    field_1064("dark_purple", 0xAA00AA),
    field_1065("gold", 0xFFAA00),
    field_1080("gray", 0xAAAAAA),
    field_1063("dark_gray", 0x555555),
    field_1078("blue", 0x5555FF),
    field_1060("green", 0x55FF55),
    field_1075("aqua", 0x55FFFF),
    field_1061("red", 0xFF5555),
    field_1076("light_purple", 0xFF55FF),
    field_1054("yellow", 0xFFFF55),
    field_1068("white", 0xFFFFFF),
    field_1067("bold", null);

    private final String colorName;
    private final Integer rgb;

    class_124(String colorName, Integer rgb) {
        this.colorName = colorName;
        this.rgb = rgb;
    }

    /** The colour as 0xRRGGBB, or null for bold. */
    public Integer rgb() {
        return rgb;
    }

    public static class_124 byColorName(String name) {
        for (class_124 value : values()) {
            if (value.rgb != null && value.colorName.equals(name)) {
                return value;
            }
        }
        return null;
    }
}
