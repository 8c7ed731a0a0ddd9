// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// Entity: type, uuid, world, position, rotation, command tags and the rest of its NBT.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.minecraft.server.MinecraftServer;

public class class_1297 {
    private final class_1299 type;
    private final UUID uuid;
    private final Set<String> tags = new LinkedHashSet<>();
    protected class_3218 world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private CompoundBinaryTag data = CompoundBinaryTag.empty();

    public class_1297(class_1299 type, class_3218 world, UUID uuid) {
        this.type = type;
        this.world = world;
        this.uuid = uuid;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void setPosition(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public void method_31472() {
        world.removeEntity(this);
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_238 method_5829() {
        // The box size comes only from the type's fixed width and height, so pose and baby size
        // never change it, unlike Minecraft.
        double half = type.width() / 2.0D;
        return new class_238(x - half, y, z - half, x + half, y + type.height(), z + half);
    }

    /**
     * The name is always the uuid as plain text, unlike Minecraft, where an entity without a
     * custom name is named after its type.
     */
    public class_2561 method_5476() {
        return class_2561.method_43470(method_5820());
    }

    /** Only players read messages. */
    public void method_43496(class_2561 message) {
    }

    public int permissionLevel() {
        return 0;
    }

    public class_2168 method_5671() {
        return new class_2168(method_5682(), world, new class_243(x, y, z), this, permissionLevel(), false, method_5820());
    }

    public MinecraftServer method_5682() {
        return world.method_8503();
    }

    public Set<String> method_5752() {
        return tags;
    }

    public boolean method_5780(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean method_5738(String tag) {
        return tags.remove(tag);
    }

    public class_270 method_5781() {
        return method_5682().method_3845().getPlayerTeam(method_5820());
    }

    /** Players go by their name, other entities by their uuid on the scoreboard. */
    public String method_5820() {
        return uuid.toString();
    }

    public class_1299 method_5864() {
        return type;
    }

    public boolean method_7325() {
        return false;
    }

    public String typeId() {
        return type.id();
    }

    public class_3218 world() {
        return world;
    }

    public CompoundBinaryTag data() {
        return data;
    }

    public void setData(CompoundBinaryTag data) {
        this.data = data;
    }
}
