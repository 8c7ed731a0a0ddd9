// Small working replacement of WorldEdit for Fabric, written for this project's stand-in host
// (stubs/); it is not WorldEdit itself and covers only what the mod calls.
package com.sk89q.worldedit.extent;

import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.entity.BaseEntity;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.block.BlockState;

import java.util.List;

/** Something that holds blocks and entities: a world, an edit session or a clipboard. */
public interface Extent {
    BlockState getBlock(BlockVector3 position);

    /** Returns whether the position could be set. */
    boolean setBlock(BlockVector3 position, BlockState block) throws WorldEditException;

    /** Entities whose position lies in the region's blocks. */
    List<BaseEntity> getEntities(Region region);

    /** Adds a new entity at the position the given one carries. */
    void createEntity(BaseEntity entity) throws WorldEditException;
}
