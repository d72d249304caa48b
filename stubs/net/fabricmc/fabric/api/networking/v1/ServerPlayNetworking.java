// Stand-in for Fabric API's ServerPlayNetworking; not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
                                                                        PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Sends a payload to the player's client, if that player has one. */
    public static void send(class_3222 player, class_8710 payload) {
        // Fabric sends the payload over the player's network connection and the client handles it
        // later; this stub encodes and decodes it and hands it to the client at once, within this
        // call.
        class_8710 received = PayloadTypeRegistry.transmit(PayloadTypeRegistry.playS2C(), payload);
        ClientPlayNetworking.deliver(player, received);
    }

    /** The host's side of a client's send: a payload that arrived from the player's client. */
    public static void receive(class_3222 player, class_8710 payload) {
        class_8710 received = PayloadTypeRegistry.transmit(PayloadTypeRegistry.playC2S(), payload);
        handle(RECEIVERS.get(received.method_56479()), received, new Context(player.server(), player));
    }

    @SuppressWarnings("unchecked")
    private static <T extends class_8710> void handle(PlayPayloadHandler<T> handler, class_8710 payload, Context context) {
        if (handler != null) handler.receive((T) payload, context);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(MinecraftServer server, class_3222 player) {}
}
