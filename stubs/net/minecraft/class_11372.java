// Stand-in for Minecraft's WriteView (class_11372) over an NbtCompound; not the game's code.
package net.minecraft;

public final class class_11372 {
    private final class_2487 nbt;

    public class_11372(class_2487 nbt) {
        this.nbt = nbt;
    }

    public void method_71464(String key, float value) {
        nbt.entries.put(key, value);
    }

    public void method_71465(String key, int value) {
        nbt.entries.put(key, value);
    }

    public void method_71469(String key, String value) {
        nbt.entries.put(key, value);
    }

    public void method_71472(String key, boolean value) {
        nbt.entries.put(key, value);
    }
}
