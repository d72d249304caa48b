// Stand-in for Minecraft's BlockEntityRendererFactory (class_5614); not the game's code.
package net.minecraft;

@FunctionalInterface
public interface class_5614<T extends class_2586, S extends class_11954> {
    class_827<T, S> create(class_5615 context);

    /** The factory's context: a placeholder here. */
    final class class_5615 {}
}
