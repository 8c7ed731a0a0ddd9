// Small working replacement of WorldEdit for Fabric, written for this project's stand-in host
// (stubs/); it is not WorldEdit itself and covers only what the mod calls.
package com.sk89q.worldedit.fabric;

import com.sk89q.worldedit.world.World;
import net.minecraft.class_3218;

/** Turns the host's worlds into WorldEdit worlds. */
public final class FabricAdapter {
    private FabricAdapter() {
    }

    public static World adapt(class_3218 level) {
        return new FabricWorld(level);
    }
}
