// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// DefaultedRegistry.
package net.minecraft;

public class class_7922<T> extends class_2378<T> {
}
