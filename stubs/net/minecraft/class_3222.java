// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// ServerPlayerEntity: permission level, game mode, inventory, spawn point and connection.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final class_3244 connection = new class_3244(this);
    public final List<class_1799> inventory = new ArrayList<>();
    public final Set<String> effects = new LinkedHashSet<>();
    private final int permissionLevel;
    private class_1934 gameMode = class_1934.field_9215;
    private SpawnPoint spawnPoint;

    public class_3222(class_3218 world, GameProfile profile, int permissionLevel) {
        super(world, profile);
        this.permissionLevel = permissionLevel;
    }

    @Override
    public int permissionLevel() {
        return permissionLevel;
    }

    @Override
    public String method_5820() {
        return method_7334().getName();
    }

    @Override
    public void method_43496(class_2561 message) {
        // Messages only print to the host's output here, whereas Minecraft sends them to the
        // player's client over the connection.
        method_5682().print("[chat -> " + method_5820() + "] " + message.getString());
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        method_5682().print("[" + (overlay ? "actionbar" : "chat") + " -> " + method_5820() + "] " + message.getString());
    }

    public void method_14251(class_3218 target, double x, double y, double z, float yaw, float pitch) {
        // Changing worlds only moves the entity between the two worlds' entity maps, whereas
        // Minecraft's cross-world teleport also sends the new world to the client.
        if (target != world) {
            world.removeEntity(this);
            world = target;
            target.addEntity(this);
        }
        setPosition(x, y, z, yaw, pitch);
    }

    public class_3218 method_51469() {
        return world;
    }

    public boolean method_7336(class_1934 mode) {
        if (mode == gameMode) {
            return false;
        }
        gameMode = mode;
        method_5682().print("[host] " + method_5820() + " is now in " + mode.modeName() + " mode");
        return true;
    }

    public class_1934 gameMode() {
        return gameMode;
    }

    @Override
    public boolean method_7325() {
        return gameMode == class_1934.field_9219;
    }

    public SpawnPoint spawnPoint() {
        return spawnPoint;
    }

    public void setSpawnPoint(SpawnPoint spawnPoint) {
        this.spawnPoint = spawnPoint;
    }

    public record SpawnPoint(String dimension, int x, int y, int z) {
    }

    @Override
    public MinecraftServer method_5682() {
        return world.method_8503();
    }
}
