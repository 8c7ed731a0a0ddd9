// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// TameableEntity: wolves, cats and parrots.
package net.minecraft;

import java.util.UUID;

public class class_1321 extends class_1309 {
    public class_1321(class_1299 type, class_3218 world, UUID uuid) {
        super(type, world, uuid);
    }
}
