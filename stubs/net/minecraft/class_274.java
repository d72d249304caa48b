// Stand-in for Minecraft's ScoreboardCriterion (class_274); not the game's code.
package net.minecraft;

public final class class_274 {
    public static final class_274 field_1468 = new class_274("dummy");

    private final String name;

    private class_274(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** RenderType. */
    public enum class_275 {
        field_1472
    }
}
