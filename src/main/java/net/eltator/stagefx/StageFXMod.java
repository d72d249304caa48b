/*
 * Wires the mod into the Fabric lifecycle. onInitialize registers the four network payload types,
 * then the blocks and block entities, then hooks for server start and stop, incoming control
 * packets, commands, block breaking, per-tick updates and player joins. Both packet receivers hand
 * their work to the server with execute before touching the world. Each server tick advances
 * sequence playback first and then ticks the spotlights that FixtureRegistry lists for each world,
 * so fixtures see that tick's sequence changes. The dashboard starts with the server, stops when
 * it begins stopping, and its port is advertised to permitted players on join.
 */
package net.eltator.stagefx;

import java.net.URI;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.eltator.stagefx.block.ModBlocks;
import net.eltator.stagefx.block.MovingHeadSpotlightBlock;
import net.eltator.stagefx.blockentity.FixtureRegistry;
import net.eltator.stagefx.blockentity.ModBlockEntities;
import net.eltator.stagefx.blockentity.MovingHeadSpotlightBlockEntity;
import net.eltator.stagefx.command.SpotlightCommands;
import net.eltator.stagefx.dashboard.DashboardServer;
import net.eltator.stagefx.item.LightingWrenchItem;
import net.eltator.stagefx.network.SequenceControlPacket;
import net.eltator.stagefx.network.SequencesSyncPacket;
import net.eltator.stagefx.network.SpotlightControlPacket;
import net.eltator.stagefx.network.SpotlightUpdatePacket;
import net.eltator.stagefx.sequence.SequencePlayback;
import net.eltator.stagefx.util.MasterIntensity;
import net.minecraft.class_12099;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2960;
import net.minecraft.class_3218;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Main entry point for StageFX. */
public class StageFXMod implements ModInitializer {

    public static final String MOD_ID = "stagefx";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Builds a namespaced identifier under MOD_ID. For example, id("truss") pairs the namespace
     * "stagefx" with the path "truss", and ModBlocks builds every registry key this way.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        // Two server-to-client types carry spotlight state and sequence lists, and two
        // client-to-server types carry control commands; all are registered ahead of the receivers
        // below that bind to the same IDs.
        PayloadTypeRegistry.playS2C().register(SpotlightUpdatePacket.ID, SpotlightUpdatePacket.CODEC);
        PayloadTypeRegistry.playS2C().register(SequencesSyncPacket.ID, SequencesSyncPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(SpotlightControlPacket.ID, SpotlightControlPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(SequenceControlPacket.ID, SequenceControlPacket.CODEC);

        // Calling ModBlocks.register first triggers that class's static initialisers, which
        // perform the actual registry writes.
        ModBlocks.register();
        ModBlockEntities.register();

        // Both SERVER_STARTED listeners run when the server has started, so MasterIntensity is
        // loaded and the dashboard started before any tick work uses them.
        ServerLifecycleEvents.SERVER_STARTED.register(DashboardServer::start);
        ServerLifecycleEvents.SERVER_STARTED.register(MasterIntensity::load);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> DashboardServer.stop());

        ServerPlayNetworking.registerGlobalReceiver(SpotlightControlPacket.ID, (payload, ctx) ->
                ctx.server().execute(() -> {
                    var player = ctx.player();
                    // Ignore control packets for fixtures out of the player's reach
                    if (player.method_5649(payload.pos().method_10263() + 0.5, payload.pos().method_10264() + 0.5, payload.pos().method_10260() + 0.5) > 64) return;
                    // Only a spotlight entity at the packet position is changed; any other block
                    // or an empty position leaves the packet unapplied.
                    if (player.method_51469().method_8321(payload.pos()) instanceof MovingHeadSpotlightBlockEntity spot) {
                        payload.apply(spot);
                    }
                }));

        // Sequence commands go to applyServer with the sending player and server, with no position
        // or distance check here.
        ServerPlayNetworking.registerGlobalReceiver(SequenceControlPacket.ID, (payload, ctx) ->
                ctx.server().execute(() -> payload.applyServer(ctx.player(), ctx.server())));

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                SpotlightCommands.register(dispatcher));

        // Returning false cancels the break: a spotlight hit while method_6047 yields a
        // LightingWrenchItem stays in place. Any other block, or a null player, returns true.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            if (state.method_26204() instanceof MovingHeadSpotlightBlock
                    && player != null
                    && player.method_6047().method_7909() instanceof LightingWrenchItem) {
                return false;
            }
            return true;
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            SequencePlayback.tick(server);
            for (class_3218 sw : server.method_3738()) {
                // Only spotlights that FixtureRegistry.get returns for this world are ticked; an
                // entity it has not recorded gets no serverTick here.
                for (MovingHeadSpotlightBlockEntity spot : FixtureRegistry.get(sw)) {
                    spot.serverTick();
                }
            }
        });

        // Only players passing the field_63210 permission check get the message; the same loopback
        // URL string serves as both the displayed text and the click target.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            if (handler.method_32311().method_75004().hasPermission(class_12099.field_63210)) {
                String dashUrl = "http://127.0.0.1:" + DashboardServer.getPort();
                handler.method_32311().method_7353(
                        class_2561.method_43470("§6[StageFX] §bDashboard: §f" + dashUrl + " §b(click to open)")
                                .method_27694(style -> style
                                        .method_10958(new class_2558.class_10608(URI.create(dashUrl)))
                                        .method_10949(new class_2568.class_10613(class_2561.method_43470("Click to open StageFX Dashboard")))), false);
            }
        });

        LOGGER.info("StageFX initialised — the lights are up!");
    }
}
