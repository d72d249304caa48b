// Stand-in for Minecraft's MinecraftClient (class_310): the one in-process client; not the game's code.
package net.minecraft;

public final class class_310 extends class_1255 {
    private static final class_310 INSTANCE = new class_310();
    static final int SCREEN_WIDTH = 640;
    static final int SCREEN_HEIGHT = 360;

    /** The client's copy of the world it is in. */
    public class_1937 field_1687;
    /** The client's player, or null before one joins. */
    public class_746 field_1724;
    private class_437 screen;
    private final class_327 textRenderer = new class_327();

    private class_310() {}

    public static class_310 method_1551() {
        return INSTANCE;
    }

    /** The old screen is told it was removed; the new one is sized and initialised; null closes. */
    public void method_1507(class_437 screen) {
        class_437 old = this.screen;
        this.screen = screen;
        if (old != null && old != screen) old.method_25432();
        // Always 640 by 360 here; the game uses the scaled window.
        if (screen != null) screen.init(this, SCREEN_WIDTH, SCREEN_HEIGHT, textRenderer);
    }

    public class_437 currentScreen() {
        return screen;
    }
}
