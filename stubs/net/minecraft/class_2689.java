// Stand-in for Minecraft's StateManager (class_2689); not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_2689 {
    private class_2689() {}

    /** Collects the properties a block's states have. */
    public static final class class_2690<O, S> {
        final List<Property<?>> properties = new ArrayList<>();

        public class_2690<O, S> method_11667(Property<?>... added) {
            // No checks here; Minecraft rejects duplicate or malformed properties.
            properties.addAll(List.of(added));
            return this;
        }
    }
}
