// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// GameMode.
package net.minecraft;

public enum class_1934 {
    field_9215("survival"),
    field_9220("creative"),
    field_9216("adventure"),
    field_9219("spectator");

    private final String modeName;

    class_1934(String modeName) {
        this.modeName = modeName;
    }

    public String modeName() {
        return modeName;
    }

    public static class_1934 byName(String name) {
        for (class_1934 mode : values()) {
            if (mode.modeName.equals(name)) {
                return mode;
            }
        }
        // Minecraft's byName falls back to survival.
        return null;
    }
}
