// Small working replacement of WorldEdit for Fabric, written for this project's stand-in host
// (stubs/); it is not WorldEdit itself and covers only what the mod calls.
package com.sk89q.worldedit;

import com.sk89q.worldedit.entity.BaseEntity;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockState;

import java.util.List;

/** Edits applied straight to a world; close() has nothing left to flush. */
public class EditSession implements Extent, AutoCloseable {
    private final World world;
    private int changed;

    EditSession(World world) {
        if (world == null) throw new IllegalArgumentException("world is null");
        this.world = world;
    }

    public World getWorld() {
        return world;
    }

    @Override
    public BlockState getBlock(BlockVector3 position) {
        return world.getBlock(position);
    }

    @Override
    public boolean setBlock(BlockVector3 position, BlockState block) throws WorldEditException {
        // No undo history is kept here, unlike WorldEdit, whose sessions record changes.
        boolean set = world.setBlock(position, block);
        if (set) changed++;
        return set;
    }

    /** Sets every block of the region; returns how many were set. */
    public int setBlocks(Region region, BlockState block) throws WorldEditException {
        int count = 0;
        for (BlockVector3 position : region) {
            if (setBlock(position, block)) count++;
        }
        return count;
    }

    @Override
    public List<BaseEntity> getEntities(Region region) {
        return world.getEntities(region);
    }

    @Override
    public void createEntity(BaseEntity entity) throws WorldEditException {
        world.createEntity(entity);
    }

    public int getBlockChangeCount() {
        return changed;
    }

    @Override
    public void close() {
    }
}
