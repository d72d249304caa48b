// Stand-in for Fabric API's ClientPlayNetworking; not Fabric's code.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
                                                                        PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Sends a payload to the server as the client's player. */
    public static void send(class_8710 payload) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) throw new IllegalStateException("The client is not connected to a server");
        // Fabric sends over the connection; here the server's handler runs inside this call.
        ServerPlayNetworking.receive(client.field_1724.serverPlayer(), payload);
    }

    /** The host's side of a server's send: hands the payload to the client when it belongs to that player. */
    public static void deliver(class_3222 player, class_8710 payload) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1724.serverPlayer() != player) return;
        handle(RECEIVERS.get(payload.method_56479()), payload, new Context(client));
    }

    @SuppressWarnings("unchecked")
    private static <T extends class_8710> void handle(PlayPayloadHandler<T> handler, class_8710 payload, Context context) {
        if (handler != null) handler.receive((T) payload, context);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client) {}
}
