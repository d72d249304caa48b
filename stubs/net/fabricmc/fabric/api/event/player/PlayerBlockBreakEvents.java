// Stand-in for Fabric API's PlayerBlockBreakEvents; not Fabric's code.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

public final class PlayerBlockBreakEvents {
    /**
     * Fabric also has AFTER and CANCELED events; this stub has only BEFORE.
     */
    public static final Event<Before> BEFORE = new Event<>();

    private PlayerBlockBreakEvents() {}

    @FunctionalInterface
    public interface Before {
        /** False cancels the break. */
        boolean beforeBlockBreak(class_1937 world, class_1657 player, class_2338 pos, class_2680 state,
                                 class_2586 blockEntity);
    }
}
