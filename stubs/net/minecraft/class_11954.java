// Stand-in for Minecraft's BlockEntityRenderState (class_11954); not the game's code.
package net.minecraft;

public class class_11954 {
    /** Full sky and block light, packed. */
    private static final int FULL_BRIGHT = 0xF000F0;

    public class_2338 field_62673;
    public int field_62676;

    public static void method_74399(class_2586 blockEntity, class_11954 state, class_11683.class_11792 crumblingOverlay) {
        state.field_62673 = blockEntity.method_11016();
        // Light is always full bright here; the game reads it from the world.
        state.field_62676 = FULL_BRIGHT;
    }
}
