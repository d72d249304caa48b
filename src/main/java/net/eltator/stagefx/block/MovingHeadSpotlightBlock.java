/*
 * Defines the spotlight block, whose FOOT property records the face it is mounted on; each placed
 * block gets a MovingHeadSpotlightBlockEntity. Static helpers turn FOOT into a beam direction, pan
 * and tilt axes, and model rotations. Placement stores the face opposite the clicked one. Holding
 * a LightingWrenchItem skips the break hook, zeroes break progress and makes use pass. Any other
 * use on the server toggles the beam and syncs clients. When method_66388 runs, removeBeamLights
 * is called on the spotlight entity still at the position.
 */
package net.eltator.stagefx.block;

import com.mojang.serialization.MapCodec;

import net.eltator.stagefx.blockentity.MovingHeadSpotlightBlockEntity;
import net.eltator.stagefx.item.LightingWrenchItem;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2754;
import net.minecraft.class_3218;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_7833;

import org.jetbrains.annotations.Nullable;

public class MovingHeadSpotlightBlock extends class_2237 {

    /** Which block face does this spotlight's foot mount on? */
    public static final class_2754<class_2350> FOOT = class_2754.method_11850("foot", class_2350.class);

    public MovingHeadSpotlightBlock(class_4970.class_2251 settings) {
        super(settings);
        // The default state mounts the foot on field_11036; placement below overrides it with a
        // foot derived from the clicked face.
        method_9590(method_9564().method_11657(FOOT, class_2350.field_11036));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
        // FOOT must be added to the state builder, or neither the default state nor placement
        // could carry it.
        builder.method_11667(FOOT);
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        // MapCodec.unit(this) always yields this same instance, so no block settings are encoded.
        return MapCodec.unit(this);
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new MovingHeadSpotlightBlockEntity(pos, state);
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    /** Foot on opposite side of hit face — mounts against wall. */
    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // Because placementFoot and beamDirection each flip the direction once, the beam ends up
        // pointing along the clicked face's own direction.
        return method_9564().method_11657(FOOT, placementFoot(ctx.method_8038()));
    }

    public static class_2350 placementFoot(class_2350 hitSide) {
        return hitSide.method_10153();
    }

    /** The beam shoots along -FOOT. */
    public static class_2350 beamDirection(class_2350 foot) {
        return foot.method_10153();
    }

    /** Pan around the axis of the mounted surface. */
    public static class_7833 panAxis(class_2350 foot) {
        // The switch covers all six directions, pairing each with its opposite, so floor and
        // ceiling mounts share a pan axis, as does each pair of opposite wall mounts.
        return switch (foot) {
            case field_11036, field_11033 -> class_7833.field_40716;
            case field_11043, field_11035 -> class_7833.field_40718;
            case field_11034, field_11039 -> class_7833.field_40714;
        };
    }

    /**
     * Returns field_40714 whatever foot is given, so every mounting tilts about the same axis.
     */
    public static class_7833 tiltAxis(class_2350 foot) {
        return class_7833.field_40714;
    }

    /** Blockstate Y-rotation for vertically-mounted fixtures. */
    public static float blockstateYRotation(class_2350 foot) {
        // The four wall directions get distinct 90-degree steps; the other two fall to the default
        // of 0 and take their rotation from blockstateXRotation instead.
        return switch (foot) {
            case field_11043 -> 180f;
            case field_11034 -> 270f;
            case field_11035 -> 0f;
            case field_11039 -> 90f;
            default -> 0f;
        };
    }

    /** Blockstate X-rotation for floor/ceiling fixtures. */
    public static float blockstateXRotation(class_2350 foot) {
        // Wall mounts get 0 here and rely on blockstateYRotation, while field_11036 and
        // field_11033 get 90 and 270.
        return switch (foot) {
            case field_11043, field_11034, field_11035, field_11039 -> 0f;
            case field_11036 -> 90f;
            case field_11033 -> 270f;
        };
    }

    @Override
    public void method_9606(class_2680 state, class_1937 world, class_2338 pos, class_1657 player) {
        // With the wrench in hand, the superclass hook is skipped entirely.
        if (player != null && player.method_6047().method_7909() instanceof LightingWrenchItem) {
            return;
        }
        super.method_9606(state, world, pos, player);
    }

    @Override
    protected float method_9594(class_2680 state, class_1657 player, class_1922 world, class_2338 pos) {
        if (player != null && player.method_6047().method_7909() instanceof LightingWrenchItem) {
            // Zero progress keeps the wrench from breaking the block, matching the break
            // cancellation registered in StageFXMod.
            return 0f;
        }
        return super.method_9594(state, player, world, pos);
    }

    @Override
    protected void method_66388(class_2680 state, class_3218 world, class_2338 pos, boolean moved) {
        // The superclass runs first; the entity is then looked up at pos, and its beam lights are
        // removed only if it is still a spotlight entity.
        super.method_66388(state, world, pos, moved);
        class_2586 be = world.method_8321(pos);
        if (be instanceof MovingHeadSpotlightBlockEntity mh) mh.removeBeamLights();
    }

    @Override
    public class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos,
                                   class_1657 player, class_3965 hit) {
        // field_5811 is returned for the wrench, so this block takes no action on that use.
        if (player != null && player.method_6047().method_7909() instanceof LightingWrenchItem) {
            return class_1269.field_5811;
        }
        // Only the side where method_8608 is false toggles the beam. For example, a beam that is
        // ON becomes OFF, clients are updated through syncToClients, and the player sees "Beam:
        // OFF" through method_7353 with true.
        if (!world.method_8608() && player != null) {
            class_2586 be = world.method_8321(pos);
            if (be instanceof MovingHeadSpotlightBlockEntity mh) {
                mh.setActive(!mh.isActive());
                mh.syncToClients();
                player.method_7353(
                    class_2561.method_43470("§6[StageFX] §bBeam: §f" + (mh.isActive() ? "ON" : "OFF")), true);
            }
        }
        // field_5812 is returned on both sides, including when no spotlight entity is found at
        // pos.
        return class_1269.field_5812;
    }
}
