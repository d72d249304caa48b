/*
 * Changes a moving-head spotlight when the item is used on one, and does nothing for any other
 * block. On the client side it returns at once without changes; on the server, when
 * player.method_5715() is true it turns the block entity's rotation by 90 degrees and syncs it,
 * otherwise it moves the block's FOOT property to the next entry of FOOT_CYCLE and removes the
 * beam light blocks.
 */
package net.eltator.stagefx.item;

import net.eltator.stagefx.block.MovingHeadSpotlightBlock;
import net.eltator.stagefx.blockentity.MovingHeadSpotlightBlockEntity;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2680;

public class LightingWrenchItem extends class_1792 {
    /**
     * Six entries visited in this order; nextInCycle wraps from the last back to the first.
     */
    private static final class_2350[] FOOT_CYCLE = {
            class_2350.field_11043, class_2350.field_11034,
            class_2350.field_11035, class_2350.field_11039,
            class_2350.field_11036, class_2350.field_11033
    };

    public LightingWrenchItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        class_2680 state = world.method_8320(pos);

        if (!(state.method_26204() instanceof MovingHeadSpotlightBlock)) {
            // Any other block gets field_5811, while every later path returns field_5812.
            return class_1269.field_5811;
        }

        if (world.method_8608()) return class_1269.field_5812;

        class_1657 player = context.method_8036();
        // With no player nothing is changed.
        if (player == null) return class_1269.field_5812;

        if (world.method_8321(pos) instanceof MovingHeadSpotlightBlockEntity mh) {
            if (player.method_5715()) {
                // Each use adds 90 and wraps, so a rotation of 270 gives 360 % 360 = 0.
                int next = (mh.getRotation() + 90) % 360;
                mh.setRotation(next);
                mh.syncToClients();
                player.method_7353(class_2561.method_43470("§6[StageFX] §bRotation → §f" + next + "°"), true);
            } else {
                class_2350 currentFoot = state.method_11654(MovingHeadSpotlightBlock.FOOT);
                class_2350 nextFoot = nextInCycle(currentFoot);
                world.method_8501(pos, state.method_11657(MovingHeadSpotlightBlock.FOOT, nextFoot));
                // Remove beam light blocks placed for the previous foot direction
                mh.removeBeamLights();
                player.method_7353(class_2561.method_43470("§6[StageFX] §bFoot → §f" + nextFoot.method_15434().toUpperCase()), true);
            }
        }

        return class_1269.field_5812;
    }

    private static class_2350 nextInCycle(class_2350 current) {
        for (int i = 0; i < FOOT_CYCLE.length; i++) {
            if (FOOT_CYCLE[i] == current) return FOOT_CYCLE[(i + 1) % FOOT_CYCLE.length];
        }
        // A FOOT value not in the cycle restarts at the first entry.
        return FOOT_CYCLE[0];
    }
}
