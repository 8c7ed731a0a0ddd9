// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// MinecraftServer: three worlds, the players, the scoreboard, the command manager, game rules,
// the world spawn and a queue of tasks run on the server thread. What it shows is printed.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final Map<String, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_2995 scoreboard = new class_2995();
    private final class_2170 commandManager = new class_2170();
    private final Map<String, String> gameRules = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Consumer<String> output;
    private int[] worldSpawn = {0, 64, 0};
    private float worldSpawnAngle;
    private long ticks;

    public MinecraftServer(Consumer<String> output) {
        this.output = output;
        for (String id : new String[]{"minecraft:overworld", "minecraft:the_nether", "minecraft:the_end"}) {
            worlds.put(id, new class_3218(this, new class_2960(id)));
        }
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public Iterable<class_3218> method_3738() {
        return worlds.values();
    }

    public class_3218 world(String id) {
        return worlds.get(new class_2960(id).toString());
    }

    /** The console: permission level 4, at the world spawn in the overworld. */
    public class_2168 method_3739() {
        return new class_2168(this, method_30002(), new class_243(worldSpawn[0], worldSpawn[1], worldSpawn[2]),
                null, 4, false, "Server");
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_2995 method_3845() {
        return scoreboard;
    }

    public class_3218 method_30002() {
        return worlds.get("minecraft:overworld");
    }

    /** Queued and run on the server thread after what runs now. */
    public void execute(Runnable task) {
        // Always queued. Minecraft runs the task at once when called on the server thread.
        tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public void tick() {
        runTasks();
        ticks++;
        for (ServerTickEvents.EndTick listener : ServerTickEvents.END_SERVER_TICK.listeners()) {
            listener.onEndTick(this);
        }
        runTasks();
    }

    public long ticks() {
        return ticks;
    }

    public void print(String line) {
        output.accept(line);
    }

    public Map<String, String> gameRules() {
        return gameRules;
    }

    public int[] worldSpawn() {
        return worldSpawn;
    }

    public float worldSpawnAngle() {
        return worldSpawnAngle;
    }

    public void setWorldSpawn(int x, int y, int z, float angle) {
        worldSpawn = new int[]{x, y, z};
        worldSpawnAngle = angle;
    }
}
