// Part of this project's stand-in host (no rendering engine), not Minecraft or Fabric: the bridge
// between the host and each player's client. A player who joins with the client mod gets a class_310;
// the client entrypoint runs once, for the first such player. Packets for a player reach its
// receivers with that client as the current client (class_310.current(), which
// ClientPlayNetworking.send sends from). Every screen that opens or changes is drawn to
// <run>/screens/<player>-<nnn>-<Screen>.png (854x480, GUI scale 2) and announced on the host output.
package standin;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_437;
import net.minecraft.server.MinecraftServer;

public final class ClientSide {
    private static final Map<UUID, class_310> CLIENTS = new LinkedHashMap<>();
    /** Per player name, the number of the last screen image written (kept across reconnects). */
    private static final Map<String, Integer> SHOT_NUMBERS = new HashMap<>();
    private static final Map<class_310, int[]> LAST_PIXELS = new HashMap<>();
    private static final Map<class_310, Path> LAST_FILE = new HashMap<>();
    private static boolean clientEntrypointRan;

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private ClientSide() {
    }

    /** The player joined with the client mod. */
    public static synchronized void connect(class_3222 player) {
        if (!clientEntrypointRan) {
            clientEntrypointRan = true;
            for (ClientModInitializer initializer : FabricLoader.getInstance()
                    .getEntrypoints("client", ClientModInitializer.class)) {
                initializer.onInitializeClient();
            }
        }
        class_310 old = CLIENTS.put(player.method_5667(), new class_310(player));
        forget(old);
        TreeSet<String> channels = new TreeSet<>();
        ClientPlayNetworking.channels().forEach(channel -> channels.add(channel.toString()));
        print(player, "client", "joined with the client mod; receives " + String.join(", ", channels));
    }

    public static synchronized void disconnect(class_3222 player) {
        forget(CLIENTS.remove(player.method_5667()));
    }

    /** True only for a player with a client that has a receiver for the channel. */
    public static synchronized boolean canReceive(class_3222 player, class_2960 channel) {
        return CLIENTS.containsKey(player.method_5667()) && ClientPlayNetworking.receiver(channel) != null;
    }

    /** Hands the packet to the player's client receiver, run as that client; dropped without one. */
    public static synchronized void deliver(class_3222 player, class_2960 channel, class_2540 buf) {
        class_310 client = CLIENTS.get(player.method_5667());
        ClientPlayNetworking.PlayChannelHandler handler = ClientPlayNetworking.receiver(channel);
        if (client == null || handler == null) {
            return;
        }
        client.run(() -> handler.receive(client, client.networkHandler(), buf,
                (reply, replyBuf) -> ServerPlayNetworking.receiveFromClient(client.player(), reply, replyBuf)));
    }

    /** A left click at GUI coordinates on the open screen. */
    public static synchronized void click(class_3222 player, double x, double y) {
        class_310 client = clientOrSay(player);
        if (client == null) {
            return;
        }
        class_437 screen = client.currentScreen();
        if (screen == null) {
            print(player, "screen", "no screen open");
            return;
        }
        client.moveMouse(x, y);
        boolean[] handled = {false};
        client.run(() -> handled[0] = screen.method_25402(x, y, 0));
        if (!handled[0]) {
            print(player, "screen", String.format(Locale.ROOT, "click at %s,%s hit nothing", num(x), num(y)));
        }
        if (client.currentScreen() != null) {
            client.run(() -> writeIfChanged(client));
        }
    }

    /** Writes the open screen again. */
    public static synchronized void screen(class_3222 player) {
        class_310 client = clientOrSay(player);
        if (client == null) {
            return;
        }
        if (client.currentScreen() == null) {
            print(player, "screen", "no screen open");
            return;
        }
        client.run(() -> write(client));
    }

    /** The player's open screen, or null (also for a player without the client mod). */
    public static synchronized class_437 currentScreen(class_3222 player) {
        class_310 client = CLIENTS.get(player.method_5667());
        return client == null ? null : client.currentScreen();
    }

    /** The player's client, or null for a player without the client mod. */
    public static synchronized class_310 client(class_3222 player) {
        return CLIENTS.get(player.method_5667());
    }

    /** The last screen image written for the player's client, or null. */
    public static synchronized Path lastScreenFile(class_3222 player) {
        class_310 client = CLIENTS.get(player.method_5667());
        return client == null ? null : LAST_FILE.get(client);
    }

    /** Called by class_310.method_1507 after the screen changed. */
    public static synchronized void screenChanged(class_310 client, class_437 previous, class_437 next) {
        if (next == null) {
            LAST_PIXELS.remove(client);
            if (previous != null) {
                print(client.player(), "screen", "closed");
            }
            return;
        }
        write(client);
    }

    /** Prints a line for the client whose code is running (or without a player when none is). */
    public static synchronized void printForCurrentClient(String tag, String message) {
        class_310 client = class_310.current();
        if (client == null) {
            System.out.println("[" + tag + "] " + message);
        } else {
            print(client.player(), tag, message);
        }
    }

    private static void writeIfChanged(class_310 client) {
        BufferedImage image = client.render();
        if (!Arrays.equals(pixels(image), LAST_PIXELS.get(client))) {
            save(client, image);
        }
    }

    private static void write(class_310 client) {
        save(client, client.render());
    }

    private static void save(class_310 client, BufferedImage image) {
        class_3222 player = client.player();
        String name = player.method_5820();
        int number = SHOT_NUMBERS.merge(name, 1, Integer::sum);
        String screenName = client.currentScreen().getClass().getSimpleName();
        Path folder = FabricLoader.getInstance().getGameDir().resolve("screens");
        Path file = folder.resolve(String.format(Locale.ROOT, "%s-%03d-%s.png", name, number, screenName));
        try {
            Files.createDirectories(folder);
            ImageIO.write(image, "png", file.toFile());
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not write " + file, exception);
        }
        LAST_PIXELS.put(client, pixels(image));
        LAST_FILE.put(client, file);
        print(player, "screen", screenName + " -> " + shown(file));
    }

    private static int[] pixels(BufferedImage image) {
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    private static void forget(class_310 client) {
        if (client != null) {
            LAST_PIXELS.remove(client);
            LAST_FILE.remove(client);
        }
    }

    private static class_310 clientOrSay(class_3222 player) {
        class_310 client = CLIENTS.get(player.method_5667());
        if (client == null) {
            print(player, "screen", "has no client mod");
        }
        return client;
    }

    /** The path relative to the working folder when it lies inside it. */
    private static String shown(Path file) {
        Path here = Path.of("").toAbsolutePath();
        Path absolute = file.toAbsolutePath().normalize();
        return absolute.startsWith(here) ? here.relativize(absolute).toString() : absolute.toString();
    }

    private static String num(double value) {
        return value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
    }

    private static void print(class_3222 player, String tag, String message) {
        String line = "[" + tag + " " + player.method_5820() + "] " + message;
        MinecraftServer server = player.method_5682();
        if (server == null) {
            System.out.println(line);
        } else {
            server.print(line);
        }
    }
}
