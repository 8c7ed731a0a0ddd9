// Small working replacement of WorldEdit for Fabric, written for this project's stand-in host
// (stubs/); it is not WorldEdit itself and covers only what the mod calls.
package com.sk89q.worldedit.entity;

import net.kyori.adventure.nbt.CompoundBinaryTag;

import java.util.List;

/**
 * An entity held by a clipboard or read from a world: type, position (world space of its
 * extent), rotation, scoreboard tags, and the rest of its data (without Id, Pos, Rotation, Tags
 * or UUID, so a copy becomes a new entity).
 */
public record BaseEntity(String typeId, double x, double y, double z, float yaw, float pitch,
                         List<String> tags, CompoundBinaryTag data) {
    public BaseEntity {
        tags = List.copyOf(tags);
        data = data == null ? CompoundBinaryTag.empty() : data;
    }

    private static final List<String> IDENTITY_KEYS = List.of("Id", "id", "Pos", "Rotation", "Tags", "UUID", "UUIDMost", "UUIDLeast");

    /** The given entity data without the keys this record holds apart (and without its UUID). */
    public static CompoundBinaryTag stripIdentity(CompoundBinaryTag data) {
        if (data == null) return CompoundBinaryTag.empty();
        CompoundBinaryTag result = data;
        for (String key : IDENTITY_KEYS) result = result.remove(key);
        return result;
    }

    /** The same entity moved by a block offset. */
    public BaseEntity translate(int dx, int dy, int dz) {
        return new BaseEntity(typeId, x + dx, y + dy, z + dz, yaw, pitch, tags, data);
    }
}
