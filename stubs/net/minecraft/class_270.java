// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// AbstractTeam.
package net.minecraft;

public abstract class class_270 {
    public abstract String method_1197();
}
