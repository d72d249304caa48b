// Stand-in for Minecraft's IntProperty (class_2758); not the game's code.
package net.minecraft;

import java.util.stream.IntStream;

public final class class_2758 extends Property<Integer> {
    public class_2758(String name, int min, int max) {
        // No range check here; Minecraft rejects a min below 0 or a max not above min.
        super(name, IntStream.rangeClosed(min, max).boxed().toList());
    }
}
