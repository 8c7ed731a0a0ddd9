// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// ServerCommandSource: who runs a command, where, with which permission level, and whether its
// output is shown (a silent source shows none).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_243 position;
    private final class_1297 entity;
    private final int level;
    private final boolean silent;
    private final String name;

    public class_2168(MinecraftServer server, class_3218 world, class_243 position, class_1297 entity, int level,
            boolean silent, String name) {
        this.server = server;
        this.world = world;
        this.position = position;
        this.entity = entity;
        this.level = level;
        this.silent = silent;
        this.name = name;
    }

    public class_2168 method_9206(int level) {
        return new class_2168(server, world, position, entity, level, silent, name);
    }

    public class_2168 method_9217() {
        return new class_2168(server, world, position, entity, level, true, name);
    }

    public class_2168 method_9227(class_3218 world) {
        return new class_2168(server, world, position, entity, level, silent, name);
    }

    public class_2168 method_9208(class_243 position) {
        return new class_2168(server, world, position, entity, level, silent, name);
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_243 method_9222() {
        return position;
    }

    public class_3218 method_9225() {
        return world;
    }

    public class_1297 method_9228() {
        return entity;
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public void method_45068(class_2561 message) {
        if (!silent) {
            deliver("", message);
        }
    }

    /** An error goes to the source; a silent source's error is only noted by the host. */
    public void sendError(class_2561 message) {
        if (silent) {
            server.print("[host] (silent " + name + ") " + message.getString());
        } else {
            deliver("error ", message);
        }
    }

    private void deliver(String kind, class_2561 message) {
        if (entity instanceof class_3222 player) {
            server.print("[" + kind + "chat -> " + player.method_5820() + "] " + message.getString());
        } else if (entity == null) {
            server.print("[" + kind + "console] " + message.getString());
        }
    }

    public String name() {
        return name;
    }

    public int level() {
        return level;
    }
}
