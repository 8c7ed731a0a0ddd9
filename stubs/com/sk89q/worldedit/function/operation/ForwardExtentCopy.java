// Small working replacement of WorldEdit for Fabric, written for this project's stand-in host
// (stubs/); it is not WorldEdit itself and covers only what the mod calls.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.entity.BaseEntity;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

/**
 * Copies the blocks of a region of one extent into another, the region's minimum corner landing
 * on {@code to}; entities too unless turned off.
 */
public class ForwardExtentCopy implements Operation {
    private final Extent source;
    private final Region region;
    private final Extent destination;
    private final BlockVector3 to;
    private boolean copyingEntities = true;

    public ForwardExtentCopy(Extent source, Region region, Extent destination, BlockVector3 to) {
        this.source = source;
        this.region = region;
        this.destination = destination;
        this.to = to;
    }

    public boolean isCopyingEntities() {
        return copyingEntities;
    }

    public void setCopyingEntities(boolean copyingEntities) {
        this.copyingEntities = copyingEntities;
    }

    @Override
    public void run() throws WorldEditException {
        BlockVector3 offset = to.subtract(region.getMinimumPoint());
        for (BlockVector3 position : region) {
            destination.setBlock(position.add(offset), source.getBlock(position));
        }
        if (copyingEntities) {
            for (BaseEntity entity : source.getEntities(region)) {
                destination.createEntity(entity.translate(offset.getBlockX(), offset.getBlockY(), offset.getBlockZ()));
            }
        }
    }
}
