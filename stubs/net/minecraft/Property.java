// Stand-in for Minecraft's block-state Property; not the game's code.
package net.minecraft;

import java.util.List;

public abstract class Property<T> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public String name() {
        return name;
    }

    /** Every value it may take; the first is the default. */
    public List<T> values() {
        return values;
    }
}
