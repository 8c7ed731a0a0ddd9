// Small working replacement of WorldEdit for Fabric, written for this project's stand-in host
// (stubs/); it is not WorldEdit itself and covers only what the mod calls.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.entity.BaseEntity;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockState;

/**
 * Builds the paste of a clipboard: each block goes to to + (position - origin), air included
 * unless ignored, and each entity likewise when entities are copied (the default).
 */
public class PasteBuilder {
    private final Clipboard clipboard;
    private final Extent target;
    private BlockVector3 to = BlockVector3.ZERO;
    private boolean ignoreAirBlocks;
    private boolean copyEntities = true;

    PasteBuilder(Clipboard clipboard, Extent target) {
        this.clipboard = clipboard;
        this.target = target;
    }

    public PasteBuilder to(BlockVector3 to) {
        this.to = to;
        return this;
    }

    public PasteBuilder ignoreAirBlocks(boolean ignoreAirBlocks) {
        this.ignoreAirBlocks = ignoreAirBlocks;
        return this;
    }

    public PasteBuilder copyEntities(boolean copyEntities) {
        this.copyEntities = copyEntities;
        return this;
    }

    public Operation build() {
        // Settings are captured now, so later builder calls do not change this operation.
        BlockVector3 offset = to.subtract(clipboard.getOrigin());
        boolean skipAir = ignoreAirBlocks;
        boolean entities = copyEntities;
        return () -> {
            for (BlockVector3 position : clipboard.getRegion()) {
                BlockState state = clipboard.getBlock(position);
                if (skipAir && state.isAir()) continue;
                target.setBlock(position.add(offset), state);
            }
            if (entities) {
                for (BaseEntity entity : clipboard.getEntities()) {
                    target.createEntity(entity.translate(offset.getBlockX(), offset.getBlockY(), offset.getBlockZ()));
                }
            }
        };
    }
}
