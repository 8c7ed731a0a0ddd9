/*
 * Prepares a server world by running a fixed set of gamerule commands and then moving the world
 * spawn to the lobby teleport point from the config. Both steps send plain command text to the
 * server, run with a source built from the server and syncLobbyWorldSpawn with one placed in the
 * lobby's world. syncLobbyWorldSpawn can also be called alone and reports through its boolean
 * whether the spawn was set.
 */
package br.com.melmevik.escadona.utils;

import net.minecraft.class_2168;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.server.MinecraftServer;

public final class WorldSetupManager {
    private WorldSetupManager() {
    }

    public static void applyDefaults(MinecraftServer server) {
        run(server, "gamerule keepInventory true");
        run(server, "gamerule sendCommandFeedback false");
        run(server, "gamerule commandBlockOutput false");
        run(server, "gamerule spawnRadius 0");

        // A false result only changes the log line; the gamerules above are applied either way.
        if (syncLobbyWorldSpawn(server)) {
            EscadonaUtils.LOGGER.info("Defaults da Escadona aplicados e world spawn sincronizado com o Lobby.");
        } else {
            EscadonaUtils.LOGGER.info("Defaults da Escadona aplicados; Lobby ainda não está configurado para sincronizar o world spawn.");
        }
    }

    public static boolean syncLobbyWorldSpawn(MinecraftServer server) {
        EscadonaConfig.TeleportPosition lobby = EscadonaUtils.CONFIG.get().points.get("lobby");
        // No lobby point configured means nothing to sync, and no warning is logged.
        if (lobby == null) return false;

        class_3218 world = resolveLevel(server, lobby.dimension);
        if (world == null) {
            EscadonaUtils.LOGGER.warn("Não foi possível sincronizar world spawn: dimensão do Lobby '{}' não encontrada.", lobby.dimension);
            return false;
        }

        int x = class_3532.method_15357(lobby.x);
        int y = class_3532.method_15357(lobby.y);
        int z = class_3532.method_15357(lobby.z);

        // Integer coordinates go into the command while the source below sits at the exact
        // doubles; the yaw goes through formatAngle, e.g. 90.0 becomes 90.
        String command = "setworldspawn " + x + " " + y + " " + z + " " + formatAngle(lobby.yaw);
        class_2168 source = server.method_3739()
                .method_9206(4)
                .method_9217()
                .method_9227(world)
                .method_9208(new class_243(lobby.x, lobby.y, lobby.z));

        int result = server.method_3734().method_44252(source, command);
        // Any result above zero counts as success; zero or less is logged and returns false.
        if (result > 0) {
            EscadonaUtils.LOGGER.info("World spawn sincronizado com Lobby em {} {} {} ({}, yaw {}).",
                    x, y, z, world.method_27983().method_29177(), formatAngle(lobby.yaw));
            return true;
        }

        EscadonaUtils.LOGGER.warn("Comando de sincronização do world spawn com Lobby retornou {}.", result);
        return false;
    }

    private static class_3218 resolveLevel(MinecraftServer server, String dimension) {
        // A null or blank dimension falls back to the world from method_30002; otherwise a world's
        // identifier text must match exactly, and no match returns null.
        if (dimension == null || dimension.isBlank()) return server.method_30002();
        for (class_3218 world : server.method_3738()) {
            if (world.method_27983().method_29177().toString().equals(dimension)) return world;
        }
        return null;
    }

    private static String formatAngle(float value) {
        // NaN or infinite yaw is sent as 0; e.g. 45.5 stays 45.5 and only a trailing .0 is
        // dropped.
        if (!Float.isFinite(value)) return "0";
        String text = Float.toString(value);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    private static int run(MinecraftServer server, String command) {
        return server.method_3734().method_44252(server.method_3739().method_9206(4).method_9217(), command);
    }
}
