/*
 * Bridges moving-head spotlight block entities to the block-entity render pipeline. Each frame, an
 * update step copies the entity's pan, tilt, colour, brightness, beam and flag values, plus the
 * block's foot direction, into a SpotlightRenderState. A separate draw step passes only that
 * snapshot to SpotlightBeamRenderer, so drawing never reads the live entity.
 */
package net.eltator.stagefx.client.renderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.eltator.stagefx.block.MovingHeadSpotlightBlock;
import net.eltator.stagefx.blockentity.MovingHeadSpotlightBlockEntity;
import net.minecraft.class_11659;
import net.minecraft.class_11683;
import net.minecraft.class_11954;
import net.minecraft.class_12075;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_5614;
import net.minecraft.class_827;

/**
 * Renders the spotlight beam for moving head spotlight block entities.
 *
 * <p>Per-frame state is copied into a {@link SpotlightRenderState} and drawn
 * by {@link SpotlightBeamRenderer}.
 */
@Environment(EnvType.CLIENT)
public class MovingHeadSpotlightBlockEntityRenderer
        implements class_827<MovingHeadSpotlightBlockEntity, SpotlightRenderState> {

    /**
     * The context is not kept; the renderer holds no fields of its own, so one instance can serve
     * every spotlight.
     */
    public MovingHeadSpotlightBlockEntityRenderer(class_5614.class_5615 context) {
    }

    @Override
    public SpotlightRenderState method_74335() {
        return new SpotlightRenderState();
    }

    @Override
    public void method_74331(MovingHeadSpotlightBlockEntity entity, SpotlightRenderState state,
                             float tickDelta, class_243 cameraPos,
                             class_11683.class_11792 crumblingOverlay) {
        // The shared class_11954 update runs first with the entity, state and overlay, and the
        // spotlight-specific fields are written after it.
        class_11954.method_74399(entity, state, crumblingOverlay);

        // Copy entire spotlight state for rendering
        state.pan = entity.getPan();
        state.tilt = entity.getTilt();
        state.red = entity.getRed();
        state.green = entity.getGreen();
        state.blue = entity.getBlue();
        state.brightness = entity.getBrightness();
        state.beamLength = entity.getBeamLength();
        state.beamWidth = entity.getBeamWidth();
        state.active = entity.isActive();
        state.showCore = entity.isShowCore();
        state.rotation = entity.getRotation();
        state.invertPan = entity.isInvertPan();
        state.invertTilt = entity.isInvertTilt();
        // Copy foot orientation from the block state, defaulting to up.
        class_2350 foot = entity.method_11010()
                .method_11654(MovingHeadSpotlightBlock.FOOT);
        // A null property value would otherwise reach the beam renderer; the fallback means the
        // state always carries a direction.
        state.foot = foot != null ? foot : class_2350.field_11036;
    }

    @Override
    public void method_3569(SpotlightRenderState state, class_4587 matrices, class_11659 queue,
                            class_12075 cameraState) {
        SpotlightBeamRenderer.render(state, matrices, queue, cameraState);
    }

    @Override
    public boolean method_3563() {
        return true;
    }

    @Override
    public int method_33893() {
        // A fixed 256 is returned whatever beam length the entity has.
        return 256;
    }
}
