// Plain stand-in of the Fabric API's ClientPlayNetworking for this project's host (no rendering engine), not Fabric itself:
// the client's packet receivers (one set shared by every client of the host, as the client entrypoint
// runs once) and sending from the client whose code is running to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    /** False (and nothing changes) when the channel already has a receiver. */
    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    /** Sends from the current client (the one whose code is running) to the server. */
    public static void send(class_2960 channel, class_2540 buf) {
        class_310 client = class_310.current();
        if (client == null) {
            throw new IllegalStateException("No client is running to send " + channel);
        }
        // Runs the server receiver directly on this thread, while Fabric writes the packet to the
        // connection and returns.
        ServerPlayNetworking.receiveFromClient(client.player(), channel, buf);
    }

    /** Stand-in: the receiver for a channel, or null. */
    public static PlayChannelHandler receiver(class_2960 channel) {
        return RECEIVERS.get(channel);
    }

    /** Stand-in: the channels that have a receiver (what a client announces to the server). */
    public static Set<class_2960> channels() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }
}
