// Stand-in for Minecraft's BlockState (class_2680); not the game's code.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public final class class_2680 {
    private final class_2248 block;
    private final Map<Property<?>, Object> values;

    class_2680(class_2248 block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(values);
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_26215() {
        // Only AIR counts; the game treats cave air and void air as air too.
        return block == class_7923.AIR;
    }

    public boolean method_26216() {
        return !method_26215() && block.settings.opaque;
    }

    public <T> class_2680 method_11657(Property<T> property, T value) {
        if (!values.containsKey(property) || !property.values().contains(value)) {
            throw new IllegalArgumentException("Cannot set " + property.name() + "=" + value + " on " + this);
        }
        Map<Property<?>, Object> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        // A new state on each call; the game hands back one shared state per combination, so
        // identity works there.
        return new class_2680(block, changed);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_11654(Property<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property.name() + " as it does not exist in " + this);
        }
        return (T) values.get(property);
    }

    public boolean method_28498(Property<?> property) {
        return values.containsKey(property);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2680 other && block == other.block && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(block, values);
    }

    @Override
    public String toString() {
        String props = values.entrySet().stream().map(e -> e.getKey().name() + "=" + e.getValue())
                .collect(Collectors.joining(","));
        return block.id() + (props.isEmpty() ? "" : "[" + props + "]");
    }
}
