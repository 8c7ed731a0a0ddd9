// Small working replacement of WorldEdit for Fabric, written for this project's stand-in host
// (stubs/); it is not WorldEdit itself and covers only what the mod calls.
package com.sk89q.worldedit.world.block;

/** The block types the mod names. */
public final class BlockTypes {
    public static final BlockType AIR = new BlockType("minecraft:air");

    private BlockTypes() {
    }
}
