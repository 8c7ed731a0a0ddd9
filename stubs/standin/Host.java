// This project's stand-in host: a console program that runs the mod the way a Fabric dedicated
// server would. It loads the `main` entrypoint from fabric.mod.json, fires command registration,
// starts the server (SERVER_STARTED), ticks it 20 times a second (END_SERVER_TICK) and runs each
// line of input on the server thread after the previous one. Everything a player or the console
// would see is printed, one line each, with whom it went to.
package standin;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_270;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

public final class Host {
    private static boolean modLoaded;

    public final MinecraftServer server;
    private final boolean realTime;
    /** Players who left, kept as the server keeps their data until they join again. */
    private final Map<String, class_3222> offline = new java.util.HashMap<>();

    private Host(MinecraftServer server, boolean realTime) {
        this.server = server;
        this.realTime = realTime;
    }

    /**
     * Loads the mod (once per JVM, as a game start would), then creates and starts a server whose
     * output goes to the consumer. Without realTime the server only ticks on `wait`.
     */
    public static synchronized Host start(Path runDir, Consumer<String> output, boolean realTime) {
        FabricLoader loader = FabricLoader.start(runDir);
        MinecraftServer server = new MinecraftServer(output);
        if (!modLoaded) {
            loader.getModContainer("escadona_utils").ifPresent(mod ->
                    output.accept("[host] loading " + mod.getId() + " " + mod.getVersion().getFriendlyString()));
            for (ModInitializer initializer : loader.getEntrypoints("main", ModInitializer.class)) {
                initializer.onInitialize();
            }
            modLoaded = true;
        }
        VanillaCommands.register(server.method_3734().getDispatcher());
        for (CommandRegistrationCallback callback : CommandRegistrationCallback.EVENT.listeners()) {
            callback.register(server.method_3734().getDispatcher(), new class_7157(), class_2170.class_5364.DEDICATED);
        }
        for (ServerLifecycleEvents.ServerStarted listener : ServerLifecycleEvents.SERVER_STARTED.listeners()) {
            listener.onServerStarted(server);
        }
        server.runTasks();
        output.accept("[host] server started in " + loader.getGameDir());
        return new Host(server, realTime);
    }

    public static void main(String[] args) throws Exception {
        Path runDir = Path.of(args.length > 0 ? args[0] : System.getProperty("host.runDir", "run"));
        Consumer<String> output = line -> {
            synchronized (System.out) {
                System.out.println(line);
            }
        };
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(task -> new Thread(task, "Server thread"));
        Host host = thread.submit(() -> start(runDir, output, true)).get();
        thread.scheduleAtFixedRate(host.server::tick, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            String current = line;
            if (current.startsWith("wait ")) {
                long until = thread.submit(() -> host.server.ticks()).get() + Long.parseLong(current.substring(5).trim());
                while (thread.submit(() -> host.server.ticks()).get() < until) {
                    Thread.sleep(10);
                }
                continue;
            }
            thread.submit(() -> host.line(current)).get();
        }
        output.accept("[host] end of input, stopping the server");
        thread.shutdownNow();
        System.exit(0);
    }

    /** Runs one line of input on the server thread; see README for the verbs. */
    public void line(String rawLine) {
        String line = rawLine.strip();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        server.print("> " + line);
        String[] words = line.split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> join(words);
                case "leave" -> leave(player(words[1]));
                case "wait" -> waitTicks(Integer.parseInt(words[1]));
                case "suggest" -> suggest(words[1], rawLine.stripLeading().substring(8 + words[1].length()).stripLeading());
                case "who" -> who(player(words[1]));
                case "look" -> look(words);
                case "click" -> ClientSide.click(player(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                case "screen" -> ClientSide.screen(player(words[1]));
                default -> command(line);
            }
        } catch (RuntimeException exception) {
            server.print("[host] cannot do '" + line + "': " + exception.getMessage());
        }
        server.runTasks();
    }

    private void command(String line) {
        int colon = line.indexOf(": ");
        class_3222 typist = colon > 0 ? find(line.substring(0, colon)) : null;
        if (typist == null) {
            server.method_3734().execute(server.method_3739(), line);
        } else if (line.substring(colon + 2).startsWith("/")) {
            server.method_3734().execute(typist.method_5671(), line.substring(colon + 2));
        } else {
            server.method_3760().method_14571().forEach(player ->
                    player.method_43496(class_2561.method_43470("<" + typist.method_5820() + "> " + line.substring(colon + 2))));
        }
    }

    private void join(String[] words) {
        String name = words[1];
        if (find(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        List<String> flags = List.of(words).subList(2, words.length);
        class_3222 player = offline.remove(name.toLowerCase(Locale.ROOT));
        if (player == null) {
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            player = new class_3222(server.method_30002(), new GameProfile(uuid, name), flags.contains("op") ? 2 : 0);
            int[] spawn = server.worldSpawn();
            player.setPosition(spawn[0] + 0.5D, spawn[1], spawn[2] + 0.5D, server.worldSpawnAngle(), 0.0F);
        }
        player.method_51469().addEntity(player);
        server.method_3760().method_14571().add(player);
        server.print("[host] " + name + " joined" + (flags.contains("op") ? " as op" : "")
                + (flags.contains("vanilla") ? " without the client mod" : " with the client mod"));
        if (!flags.contains("vanilla")) {
            ClientSide.connect(player);
        }
        class_3222 joined = player;
        for (ServerPlayConnectionEvents.Join listener : ServerPlayConnectionEvents.JOIN.listeners()) {
            listener.onPlayReady(joined.connection, (channel, buf) -> ServerPlayNetworking.send(joined, channel, buf), server);
        }
    }

    private void leave(class_3222 player) {
        ClientSide.disconnect(player);
        server.method_3760().method_14571().remove(player);
        player.method_51469().removeEntity(player);
        offline.put(player.method_5820().toLowerCase(Locale.ROOT), player);
        server.print("[host] " + player.method_5820() + " left");
    }

    private void waitTicks(int ticks) {
        if (realTime) {
            throw new IllegalStateException("wait is handled by the input reader");
        }
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    private void suggest(String who, String partial) {
        class_3222 player = "console".equals(who) ? null : player(who);
        try {
            List<String> suggestions = server.method_3734().getDispatcher().suggest(
                    partial.startsWith("/") ? partial.substring(1) : partial,
                    player == null ? server.method_3739() : player.method_5671());
            server.print("[suggest] " + String.join(", ", suggestions));
        } catch (Exception exception) {
            server.print("[suggest] none: " + exception.getMessage());
        }
    }

    private void who(class_3222 player) {
        String name = "[who " + player.method_5820() + "] ";
        class_270 team = player.method_5781();
        server.print(name + String.format(Locale.ROOT, "at %.2f %.2f %.2f (yaw %.1f, pitch %.1f) in %s",
                player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(),
                player.method_36455(), player.method_51469().method_27983().method_29177()));
        server.print(name + "team " + (team == null ? "none" : team.method_1197()) + ", game mode "
                + player.gameMode().modeName() + ", health " + player.health() + ", food "
                + player.method_7344().foodLevel() + " (saturation " + player.method_7344().saturationLevel() + "), permission level " + player.permissionLevel());
        server.print(name + "tags " + player.method_5752() + ", effects " + player.effects);
        class_3222.SpawnPoint spawn = player.spawnPoint();
        server.print(name + "spawn point " + (spawn == null ? "none" : spawn.dimension() + " " + spawn.x() + " " + spawn.y() + " " + spawn.z()));
        server.print(name + "inventory " + (player.inventory.isEmpty() ? "empty" : player.inventory.size() + " stack(s)"));
        for (class_1799 stack : player.inventory) {
            server.print(name + "  " + stack.count() + " x [" + stack.displayName().getString() + "] "
                    + net.minecraft.class_7923.field_41178.getId(stack.item())
                    + (stack.method_7969() == null ? "" : " " + stack.method_7969())
                    + (stack.item().method_7886(stack) ? " (glint)" : ""));
        }
    }

    private void look(String[] words) {
        int[] c = new int[6];
        for (int i = 0; i < 6; i++) {
            c[i] = Integer.parseInt(words[i + 1]);
        }
        class_3218 world = words.length > 7 ? server.world(words[7]) : server.method_30002();
        class_238 box = new class_238(c[0], c[1], c[2], c[3] + 1, c[4] + 1, c[5] + 1);
        Map<String, Integer> counts = new TreeMap<>();
        for (Map.Entry<class_1937.BlockPos, String> block : world.blocks().entrySet()) {
            class_1937.BlockPos pos = block.getKey();
            if (pos.x() >= box.minX && pos.x() < box.maxX && pos.y() >= box.minY && pos.y() < box.maxY
                    && pos.z() >= box.minZ && pos.z() < box.maxZ) {
                counts.merge(block.getValue(), 1, Integer::sum);
            }
        }
        server.print("[look] " + (counts.isEmpty() ? "no blocks" : counts.toString()));
        List<class_1297> entities = new ArrayList<>(world.entitiesIn(box));
        server.print("[look] " + entities.size() + " entit" + (entities.size() == 1 ? "y" : "ies"));
        for (class_1297 entity : entities) {
            server.print(String.format(Locale.ROOT, "[look]   %s at %.2f %.2f %.2f yaw %.1f tags %s", entity.typeId(),
                    entity.method_23317(), entity.method_23318(), entity.method_23321(), entity.method_36454(),
                    entity.method_5752()));
        }
    }

    private class_3222 player(String name) {
        class_3222 player = find(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name);
        }
        return player;
    }

    public class_3222 find(String name) {
        return server.method_3760().method_14571().stream()
                .filter(player -> player.method_5820().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
