// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// ToolMaterials.
package net.minecraft;

public enum class_1834 implements class_1832 {
    field_8930
}
