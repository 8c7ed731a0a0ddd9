// Plain stand-in of the Fabric API and Loader for this project's host, not Fabric itself:
// the server's packet receivers, and packets to and from each player's client (standin.ClientSide).
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;
import standin.ClientSide;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    public static boolean canSend(class_3222 player, class_2960 channel) {
        return ClientSide.canReceive(player, channel);
    }

    /**
     * Prints a line and hands the packet straight to the client side, while Fabric queues it on
     * the player's connection.
     */
    public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
        player.method_5682().print("[packet -> " + player.method_5820() + "] " + channel);
        ClientSide.deliver(player, channel, buf);
    }

    /** A packet from this player's client: its receiver runs as the network thread would. */
    public static void receiveFromClient(class_3222 player, class_2960 channel, class_2540 buf) {
        MinecraftServer server = player.method_5682();
        server.print("[packet <- " + player.method_5820() + "] " + channel);
        PlayChannelHandler handler = RECEIVERS.get(channel);
        if (handler == null) {
            server.print("[host] no receiver for " + channel);
            return;
        }
        class_3244 connection = player.connection;
        handler.receive(server, player, connection, buf, (reply, replyBuf) -> send(player, reply, replyBuf));
    }

    public interface PlayChannelHandler {
        void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender);
    }
}
