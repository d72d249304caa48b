// Stand-in for Fabric API's ServerPlayConnectionEvents; not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
    /**
     * Fabric also has INIT and DISCONNECT events; this stub has only JOIN.
     */
    public static final Event<Join> JOIN = new Event<>();

    private ServerPlayConnectionEvents() {}

    @FunctionalInterface
    public interface Join {
        void onPlayReady(Handler handler, Sender sender, MinecraftServer server);
    }

    /** The joining player's connection. */
    public record Handler(class_3222 player) {
        public class_3222 method_32311() {
            return player;
        }
    }

    @FunctionalInterface
    public interface Sender {
        void sendPacket(class_8710 payload);
    }
}
