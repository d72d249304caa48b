package net.eltator.stagefx.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.eltator.stagefx.block.MovingHeadSpotlightBlock;
import net.eltator.stagefx.blockentity.ModBlockEntities;
import net.eltator.stagefx.blockentity.MovingHeadSpotlightBlockEntity;
import net.eltator.stagefx.client.renderer.MovingHeadSpotlightBlockEntityRenderer;
import net.eltator.stagefx.client.screen.SequenceScreen;
import net.eltator.stagefx.client.screen.SpotlightControlScreen;
import net.eltator.stagefx.item.LightingWrenchItem;
import net.eltator.stagefx.network.SequencesSyncPacket;
import net.eltator.stagefx.network.SpotlightUpdatePacket;
import net.minecraft.class_1269;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_310;

/**
 * Client-side mod initializer.
 *
 * <p>Registers block entity rendering, handles incoming
 * {@link SpotlightUpdatePacket}s that sync spotlight state from the server
 * to connected clients for visual rendering, receives sequence syncs and
 * opens the spotlight control screen on a wrench click.
 */
@Environment(EnvType.CLIENT)
public class StageFXClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Register the spotlight beam renderer
        BlockEntityRendererRegistry.register(ModBlockEntities.MOVING_HEAD_SPOTLIGHT,
                MovingHeadSpotlightBlockEntityRenderer::new);

        // Handle spotlight state updates from server -> client
        ClientPlayNetworking.registerGlobalReceiver(SpotlightUpdatePacket.ID,
                (SpotlightUpdatePacket pkt, ClientPlayNetworking.Context context) -> {
                    // Packets arrive off the main thread; world and block entity access must run
                    // on the client thread, so the work is queued here.
                    context.client().execute(() -> {
                        class_2338 pos = pkt.blockPos();
                        // A packet for a position whose block entity is missing or not a spotlight
                        // is dropped without error.
                        class_2586 be = context.client().field_1687.method_8321(pos);
                        if (be instanceof MovingHeadSpotlightBlockEntity spotlight) {
                            // The immediate setters are used so the head jumps straight to the
                            // server's angles.
                            spotlight.setPanImmediate(pkt.pan());
                            spotlight.setTiltImmediate(pkt.tilt());
                            // Colour travels as 0 to 255 per channel and is stored as 0 to 1, so
                            // 255 becomes 1.0 and 128 about 0.502.
                            spotlight.setColor(pkt.red() / 255f, pkt.green() / 255f, pkt.blue() / 255f);
                            spotlight.setBrightness(pkt.brightness());
                            spotlight.setBeamLength(pkt.beamLength());
                            spotlight.setBeamWidth(pkt.beamWidth());
                            spotlight.setActive(pkt.active());
                            spotlight.setShowCore(pkt.showCore());
                            spotlight.setRotation(pkt.rotation());
                            spotlight.setInvertPan(pkt.invertPan());
                            spotlight.setInvertTilt(pkt.invertTilt());
                        }
                    });
                });

        // Client-side copy of the sequence library.
        // Updates the store and, if the sequence screen is open, refreshes it.
        ClientPlayNetworking.registerGlobalReceiver(
                SequencesSyncPacket.ID,
                (SequencesSyncPacket pkt, ClientPlayNetworking.Context ctx) -> {
                    // The store is updated before any screen opens, so a new SequenceScreen built
                    // here already sees this snapshot.
                    ctx.client().execute(() -> {
                        ClientSequenceStore.update(pkt);
                        // Only open the screen when the server flagged this
                        // sync as the one that should open the desk; other
                        // syncs just update the store above.
                        if (pkt.openDesk()) {
                            class_310.method_1551()
                                    .method_1507(new SequenceScreen());
                        }
                    });
                });

        // Wrench click on a moving head -> open the per-block control screen
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> {
            // Returning this pass result leaves the attack to normal handling when the held item
            // is not the wrench.
            if (!(player.method_5998(hand).method_7909() instanceof LightingWrenchItem)) {
                return class_1269.field_5811;
            }
            // Wrench hits on any other block also fall through unchanged.
            if (!(world.method_8320(pos).method_26204() instanceof MovingHeadSpotlightBlock)) {
                return class_1269.field_5811;
            }
            // The event fires on the server's side as well, so only the client's call opens the
            // screen, directly and without a packet round trip; both sides return the same result.
            if (world.method_8608()) {
                class_310.method_1551()
                        .method_1507(new SpotlightControlScreen(pos));
            }
            // This result consumes the attack, so hitting a spotlight with the wrench opens the
            // screen instead of starting to break the block.
            return class_1269.field_5812;
        });
    }
}
