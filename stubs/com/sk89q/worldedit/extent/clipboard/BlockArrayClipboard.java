// Small working replacement of WorldEdit for Fabric, written for this project's stand-in host
// (stubs/); it is not WorldEdit itself and covers only what the mod calls.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.entity.BaseEntity;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Clipboard keeping one block state per position of a cuboid region; unset positions are air. */
public class BlockArrayClipboard implements Clipboard {
    private final CuboidRegion region;
    private final BlockState[] blocks;
    private final List<BaseEntity> entities = new ArrayList<>();
    private BlockVector3 origin;

    public BlockArrayClipboard(CuboidRegion region) {
        long volume = region.getVolume();
        if (volume > Integer.MAX_VALUE - 8) throw new IllegalArgumentException("region too large: " + region);
        this.region = region;
        this.blocks = new BlockState[(int) volume];
        this.origin = region.getMinimumPoint();
    }

    @Override
    public Region getRegion() {
        return region;
    }

    @Override
    public BlockVector3 getOrigin() {
        return origin;
    }

    @Override
    public void setOrigin(BlockVector3 origin) {
        this.origin = origin;
    }

    private int index(BlockVector3 p) {
        BlockVector3 min = region.getMinimumPoint();
        int dx = p.getBlockX() - min.getBlockX();
        int dy = p.getBlockY() - min.getBlockY();
        int dz = p.getBlockZ() - min.getBlockZ();
        return (dy * region.getLength() + dz) * region.getWidth() + dx;
    }

    @Override
    public BlockState getBlock(BlockVector3 position) {
        BlockState state = region.contains(position) ? blocks[index(position)] : null;
        return state == null ? BlockTypes.AIR.getDefaultState() : state;
    }

    @Override
    public boolean setBlock(BlockVector3 position, BlockState block) {
        if (!region.contains(position)) return false;
        blocks[index(position)] = block;
        return true;
    }

    @Override
    public List<BaseEntity> getEntities() {
        return Collections.unmodifiableList(entities);
    }

    @Override
    public List<BaseEntity> getEntities(Region within) {
        List<BaseEntity> result = new ArrayList<>();
        for (BaseEntity entity : entities) {
            BlockVector3 block = BlockVector3.at((int) Math.floor(entity.x()), (int) Math.floor(entity.y()), (int) Math.floor(entity.z()));
            if (within.contains(block)) result.add(entity);
        }
        return result;
    }

    @Override
    public void createEntity(BaseEntity entity) {
        entities.add(entity);
    }
}
