// Stand-in for Minecraft's BlockEntity (class_2586); not the game's code.
package net.minecraft;

public abstract class class_2586 {
    private final class_2591<?> type;
    protected class_1937 field_11863;
    protected final class_2338 field_11867;
    private class_2680 cachedState;
    private boolean removed;
    private boolean dirty;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.field_11867 = pos;
        this.cachedState = state;
    }

    public void method_31662(class_1937 world) {
        this.field_11863 = world;
    }

    public void method_11012() {
        this.removed = true;
    }

    protected void method_11014(class_11368 view) {
    }

    protected void method_11007(class_11372 view) {
    }

    /** The data sent with the chunk: everything writeData writes. */
    public class_2487 method_16887(class_7225.class_7874 registries) {
        // Sends all writeData output here; Minecraft's default sends an empty compound unless
        // overridden.
        return method_38244(registries);
    }

    /** createNbt: a new NbtCompound filled by writeData. */
    public final class_2487 method_38244(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        method_11007(new class_11372(nbt));
        return nbt;
    }

    /** This block entity's update packet, or null when it has none. */
    public class_2596<class_2602> method_38235() {
        return null;
    }

    public void method_5431() {
        this.dirty = true;
    }

    public class_2338 method_11016() {
        return field_11867;
    }

    public class_2680 method_11010() {
        return cachedState;
    }

    public class_1937 method_10997() {
        return field_11863;
    }

    public class_2591<?> type() {
        return type;
    }

    void setCachedState(class_2680 state) {
        this.cachedState = state;
    }

    /** Reads saved data back through readData (a chunk load, or a client filled from its update). */
    public void read(class_2487 nbt) {
        method_11014(new class_11368(nbt));
    }
}
