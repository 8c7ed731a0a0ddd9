// Small working replacement of WorldEdit for Fabric, written for this project's stand-in host
// (stubs/); it is not WorldEdit itself and covers only what the mod calls.
package com.sk89q.worldedit.world;

import com.sk89q.worldedit.extent.Extent;

/** A world that edit sessions change. */
public interface World extends Extent {
    String getName();
}
