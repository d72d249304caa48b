// Stand-in for Minecraft's block-breaking overlay types (class_11683); not the game's code.
package net.minecraft;

public final class class_11683 {
    private class_11683() {}

    /** The crumbling overlay of a block being broken. */
    public static final class class_11792 {}
}
