// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// StringVisitable.
package net.minecraft;

public interface class_5348 {
    String getString();
}
