// Plain stand-in of Minecraft 1.20.1's ClientPlayNetworkHandler for this project's host (no rendering engine), not Minecraft itself:
// the client's connection object, handed to packet receivers; the mod does not use it.
package net.minecraft;

public class class_634 {
}
