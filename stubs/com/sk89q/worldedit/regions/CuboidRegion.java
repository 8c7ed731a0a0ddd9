// Small working replacement of WorldEdit for Fabric, written for this project's stand-in host
// (stubs/); it is not WorldEdit itself and covers only what the mod calls.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Box between two corners, both inclusive, given in any order. */
public class CuboidRegion implements Region {
    private final BlockVector3 min;
    private final BlockVector3 max;

    /**
     * Only the sorted min and max corners are kept, so the two corners as given cannot be read
     * back, unlike WorldEdit's CuboidRegion, which keeps pos1 and pos2.
     */
    public CuboidRegion(BlockVector3 pos1, BlockVector3 pos2) {
        this.min = pos1.getMinimum(pos2);
        this.max = pos1.getMaximum(pos2);
    }

    @Override
    public BlockVector3 getMinimumPoint() { return min; }

    @Override
    public BlockVector3 getMaximumPoint() { return max; }

    public int getWidth() { return max.getBlockX() - min.getBlockX() + 1; }
    public int getHeight() { return max.getBlockY() - min.getBlockY() + 1; }
    public int getLength() { return max.getBlockZ() - min.getBlockZ() + 1; }

    public long getVolume() {
        return (long) getWidth() * getHeight() * getLength();
    }

    @Override
    public boolean contains(BlockVector3 p) {
        return p.getBlockX() >= min.getBlockX() && p.getBlockX() <= max.getBlockX()
                && p.getBlockY() >= min.getBlockY() && p.getBlockY() <= max.getBlockY()
                && p.getBlockZ() >= min.getBlockZ() && p.getBlockZ() <= max.getBlockZ();
    }

    /** Visits x fastest, then z, then y. */
    @Override
    public Iterator<BlockVector3> iterator() {
        return new Iterator<>() {
            private int x = min.getBlockX();
            private int y = min.getBlockY();
            private int z = min.getBlockZ();

            @Override
            public boolean hasNext() {
                return y <= max.getBlockY();
            }

            @Override
            public BlockVector3 next() {
                if (!hasNext()) throw new NoSuchElementException();
                BlockVector3 current = BlockVector3.at(x, y, z);
                if (++x > max.getBlockX()) {
                    x = min.getBlockX();
                    if (++z > max.getBlockZ()) {
                        z = min.getBlockZ();
                        y++;
                    }
                }
                return current;
            }
        };
    }

    @Override
    public String toString() {
        return min + " - " + max;
    }
}
