// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// ServerWorld, plus what the host and the WorldEdit replacement use to read and change it.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    public static final String AIR = "minecraft:air";

    public class_3218(MinecraftServer server, class_2960 id) {
        super(server, id);
    }

    public class_1297 method_14190(UUID uuid) {
        return entities.get(uuid);
    }

    public Iterable<class_1297> method_27909() {
        return new ArrayList<>(entities.values());
    }

    public void addEntity(class_1297 entity) {
        entities.put(entity.method_5667(), entity);
    }

    public void removeEntity(class_1297 entity) {
        entities.remove(entity.method_5667());
    }

    public String getBlock(int x, int y, int z) {
        return blocks.getOrDefault(new BlockPos(x, y, z), AIR);
    }

    public void setBlock(int x, int y, int z, String state) {
        if (AIR.equals(state)) {
            blocks.remove(new BlockPos(x, y, z));
        } else {
            blocks.put(new BlockPos(x, y, z), state);
        }
    }

    /** The blocks that are not air, by position. */
    public Map<BlockPos, String> blocks() {
        return blocks;
    }

    public List<class_1297> entitiesIn(class_238 box) {
        return method_8333(null, box, entity -> true);
    }

    /** Creates an entity of that type (wolf, cat and parrot are tameable) and adds it to the world. */
    public class_1297 spawnEntity(String typeId, double x, double y, double z, float yaw, float pitch,
            Collection<String> tags, CompoundBinaryTag data) {
        class_1299 type = class_1299.byId(typeId);
        UUID uuid = UUID.randomUUID();
        class_1297 entity = type.isTameable() ? new class_1321(type, this, uuid)
                : type.isLiving() ? new class_1309(type, this, uuid) : new class_1297(type, this, uuid);
        entity.setPosition(x, y, z, yaw, pitch);
        tags.forEach(entity::method_5780);
        entity.setData(data == null ? CompoundBinaryTag.empty() : data);
        addEntity(entity);
        return entity;
    }
}
