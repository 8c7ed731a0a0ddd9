// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// World: its entities and blocks. Every chunk counts as loaded.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

/**
 * Keeps entities and blocks in insertion-ordered maps; box queries scan every entity in the world.
 */
public abstract class class_1937 {
    protected final MinecraftServer server;
    private final class_5321<class_1937> key;
    protected final Map<UUID, class_1297> entities = new LinkedHashMap<>();
    protected final Map<BlockPos, String> blocks = new LinkedHashMap<>();

    protected class_1937(MinecraftServer server, class_2960 id) {
        this.server = server;
        this.key = new class_5321<>(id);
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> result = new ArrayList<>();
        for (class_1297 entity : new ArrayList<>(entities.values())) {
            if (entity != except && entity.method_5829().intersects(box) && predicate.test(entity)) {
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * Returns a new chunk object on each call, unlike Minecraft, which returns the world's one
     * loaded chunk at those coordinates.
     */
    public class_2818 method_8497(int chunkX, int chunkZ) {
        return new class_2818(chunkX, chunkZ);
    }

    public MinecraftServer method_8503() {
        return server;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public record BlockPos(int x, int y, int z) {
    }
}
