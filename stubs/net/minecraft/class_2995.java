// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// ServerScoreboard.
package net.minecraft;

public class class_2995 extends class_269 {
}
