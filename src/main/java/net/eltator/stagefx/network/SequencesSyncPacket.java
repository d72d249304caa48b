/*
 * Packs a full snapshot for clients: the stored sequences as JSON, the running playback state as
 * JSON, the selected sequence name and a desk flag. current() builds it from SequenceStorage and
 * SequencePlayback, and broadcast sends one snapshot to every player in the server's player list.
 */
package net.eltator.stagefx.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.eltator.stagefx.StageFXMod;
import net.eltator.stagefx.sequence.SequencePlayback;
import net.eltator.stagefx.sequence.SequenceStorage;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

public record SequencesSyncPacket(String json, String runningJson, String selectedName, boolean openDesk) implements class_8710 {
    public static final class_8710.class_9154<SequencesSyncPacket> ID = new class_8710.class_9154<>(StageFXMod.id("sequences_sync"));
    public static final class_9139<class_2540, SequencesSyncPacket> CODEC = new class_9139<>() {
        @Override
        public void encode(class_2540 buf, SequencesSyncPacket value) {
            // decode reads the three strings and the flag back in exactly this order.
            buf.method_10814(value.json());
            buf.method_10814(value.runningJson());
            buf.method_10814(value.selectedName());
            buf.method_52964(value.openDesk());
        }

        @Override
        public SequencesSyncPacket decode(class_2540 buf) {
            return new SequencesSyncPacket(buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.readBoolean());
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * current() always sets openDesk to false.
     */
    public static SequencesSyncPacket current() {
        return new SequencesSyncPacket(SequenceStorage.readJson(), SequencePlayback.runningJson(), SequencePlayback.selectedName(), false);
    }

    public static void broadcast(MinecraftServer server) {
        // A null server is ignored, so callers may pass one without checking it first.
        if (server == null) return;
        // One packet is built before the loop and the same instance goes to each player, so every
        // player receives the same snapshot.
        SequencesSyncPacket pkt = current();
        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, pkt);
        }
    }
}
