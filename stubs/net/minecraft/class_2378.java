// Stand-in for Minecraft's Registry (class_2378); not the game's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> entries = new LinkedHashMap<>();

    public class_2378(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    /** Registers a value under an id; an id may be registered once. */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        if (registry.entries.putIfAbsent(id, value) != null) {
            throw new IllegalStateException("Duplicate id " + id + " in registry " + registry.key.method_29177());
        }
        return value;
    }

    /** The value under an id, or null. */
    public T method_63535(class_2960 id) {
        return entries.get(id);
    }
}
