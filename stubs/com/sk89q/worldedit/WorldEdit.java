// Small working replacement of WorldEdit for Fabric, written for this project's stand-in host
// (stubs/); it is not WorldEdit itself and covers only what the mod calls.
package com.sk89q.worldedit;

import com.sk89q.worldedit.world.World;

/** Entry point that hands out edit sessions. */
public final class WorldEdit {
    private static final WorldEdit INSTANCE = new WorldEdit();

    private WorldEdit() {
    }

    public static WorldEdit getInstance() {
        return INSTANCE;
    }

    public EditSession newEditSession(World world) {
        return new EditSession(world);
    }
}
