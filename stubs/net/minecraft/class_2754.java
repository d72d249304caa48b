// Stand-in for Minecraft's EnumProperty (class_2754); not the game's code.
package net.minecraft;

import java.util.List;

public final class class_2754<E extends Enum<E>> extends Property<E> {
    private class_2754(String name, List<E> values) {
        super(name, values);
    }

    public static <E extends Enum<E>> class_2754<E> method_11850(String name, Class<E> type) {
        return new class_2754<>(name, List.of(type.getEnumConstants()));
    }
}
