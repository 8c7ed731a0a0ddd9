// Small working replacement of WorldEdit for Fabric, written for this project's stand-in host
// (stubs/); it is not WorldEdit itself and covers only what the mod calls.
package com.sk89q.worldedit.fabric;

import com.sk89q.worldedit.entity.BaseEntity;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockTypes;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_3218;

import java.util.ArrayList;
import java.util.List;

/** A WorldEdit world over the stand-in server world's blocks and entities. Players are never read. */
public class FabricWorld implements World {
    private final class_3218 level;

    public FabricWorld(class_3218 level) {
        if (level == null) throw new IllegalArgumentException("level is null");
        this.level = level;
    }

    public class_3218 getLevel() {
        return level;
    }

    @Override
    public String getName() {
        return String.valueOf(level);
    }

    @Override
    public BlockState getBlock(BlockVector3 p) {
        String state = level.getBlock(p.getBlockX(), p.getBlockY(), p.getBlockZ());
        return state == null || state.isBlank() ? BlockTypes.AIR.getDefaultState() : new BlockState(state);
    }

    @Override
    public boolean setBlock(BlockVector3 p, BlockState block) {
        level.setBlock(p.getBlockX(), p.getBlockY(), p.getBlockZ(), block.getAsString());
        return true;
    }

    @Override
    public List<BaseEntity> getEntities(Region region) {
        BlockVector3 min = region.getMinimumPoint();
        BlockVector3 max = region.getMaximumPoint();
        class_238 box = new class_238(min.getBlockX(), min.getBlockY(), min.getBlockZ(),
                max.getBlockX() + 1.0D, max.getBlockY() + 1.0D, max.getBlockZ() + 1.0D);
        List<BaseEntity> result = new ArrayList<>();
        for (class_1297 entity : level.entitiesIn(box)) {
            if (entity instanceof class_1657) continue;
            double x = entity.method_23317();
            double y = entity.method_23318();
            double z = entity.method_23321();
            // Only entities standing in the region's blocks, not ones whose box merely touches it.
            if (!region.contains(BlockVector3.at((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)))) continue;
            result.add(new BaseEntity(entity.typeId(), x, y, z, entity.method_36454(), entity.method_36455(),
                    new ArrayList<>(entity.method_5752()), BaseEntity.stripIdentity(entity.data())));
        }
        return result;
    }

    @Override
    public void createEntity(BaseEntity entity) {
        level.spawnEntity(entity.typeId(), entity.x(), entity.y(), entity.z(), entity.yaw(), entity.pitch(),
                entity.tags(), entity.data());
    }
}
