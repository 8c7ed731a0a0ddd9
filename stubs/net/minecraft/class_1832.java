// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// ToolMaterial.
package net.minecraft;

public interface class_1832 {
}
