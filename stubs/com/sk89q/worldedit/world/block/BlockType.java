// Small working replacement of WorldEdit for Fabric, written for this project's stand-in host
// (stubs/); it is not WorldEdit itself and covers only what the mod calls.
package com.sk89q.worldedit.world.block;

/** A block type, known by its id. */
public final class BlockType {
    private final String id;
    private final BlockState defaultState;

    public BlockType(String id) {
        this.id = id;
        // The default state carries no properties, unlike WorldEdit's default states.
        this.defaultState = new BlockState(id);
    }

    public String getId() {
        return id;
    }

    public BlockState getDefaultState() {
        return defaultState;
    }

    @Override
    public String toString() {
        return id;
    }
}
