// Stand-in for Minecraft's RenderLayers (class_12249); not the game's code.
package net.minecraft;

public final class class_12249 {
    private static final class_1921 BEAM = new class_1921("beam_translucent", null);

    private class_12249() {}

    /** A textured cutout layer. */
    public static class_1921 method_75982(class_2960 texture) {
        return new class_1921("entity_cutout[" + texture + "]", texture);
    }

    /** The translucent beam layer. */
    public static class_1921 method_76003() {
        return BEAM;
    }
}
