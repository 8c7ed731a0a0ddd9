// Plain stand-in of Minecraft 1.20.1's ClientWorld for this project's host (no rendering engine), not Minecraft itself:
// only a parameter type of class_6395.
package net.minecraft;

public class class_638 {
}
