// Small working replacement of WorldEdit for Fabric, written for this project's stand-in host
// (stubs/); it is not WorldEdit itself and covers only what the mod calls.
package com.sk89q.worldedit.world.block;

/** A block state, held as its string form such as "minecraft:oak_stairs[facing=north]". */
public final class BlockState {
    private final String state;

    public BlockState(String state) {
        if (state == null || state.isBlank()) throw new IllegalArgumentException("empty block state");
        this.state = state;
    }

    /** The block id without properties, e.g. "minecraft:oak_stairs". */
    public String getBlockId() {
        int bracket = state.indexOf('[');
        return bracket < 0 ? state : state.substring(0, bracket);
    }

    public boolean isAir() {
        String id = getBlockId();
        return id.equals("minecraft:air") || id.equals("minecraft:cave_air") || id.equals("minecraft:void_air");
    }

    public String getAsString() {
        return state;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the text as written, unlike WorldEdit, whose states always hold every property.
        return o instanceof BlockState other && other.state.equals(state);
    }

    @Override
    public int hashCode() {
        return state.hashCode();
    }

    @Override
    public String toString() {
        return state;
    }
}
