// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// WorldChunk; the stand-in world keeps every chunk loaded.
package net.minecraft;

public final class class_2818 {
    public final int x;
    public final int z;

    public class_2818(int x, int z) {
        this.x = x;
        this.z = z;
    }
}
