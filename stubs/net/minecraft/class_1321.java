// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// TameableEntity: wolves, cats and parrots; the owner is the one its NBT names (Owner:[I;...]).
package net.minecraft;

import java.util.UUID;

public class class_1321 extends class_1309 {
    public class_1321(class_1299 type, class_3218 world, UUID uuid) {
        super(type, world, uuid);
    }

    /**
     * Minecraft reads tracked data, not NBT.
     */
    public UUID method_6139() {
        int[] owner = data().getIntArray("Owner");
        return owner.length != 4 ? null : new UUID((long) owner[0] << 32 | owner[1] & 0xFFFFFFFFL,
                (long) owner[2] << 32 | owner[3] & 0xFFFFFFFFL);
    }
}
