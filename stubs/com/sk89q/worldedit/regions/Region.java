// Small working replacement of WorldEdit for Fabric, written for this project's stand-in host
// (stubs/); it is not WorldEdit itself and covers only what the mod calls.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;

/** A set of block positions; iterating it visits every position. */
public interface Region extends Iterable<BlockVector3> {
    BlockVector3 getMinimumPoint();

    BlockVector3 getMaximumPoint();

    boolean contains(BlockVector3 position);
}
