// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// CommandRegistryAccess, handed to command registration and unused here.
package net.minecraft;

public final class class_7157 {
}
