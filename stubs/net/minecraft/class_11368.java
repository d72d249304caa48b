// Stand-in for Minecraft's ReadView (class_11368) over an NbtCompound; not the game's code.
package net.minecraft;

public final class class_11368 {
    private final class_2487 nbt;

    public class_11368(class_2487 nbt) {
        this.nbt = nbt;
    }

    /**
     * Only a stored Float is read here; the game also converts a number stored as another type.
     */
    public float method_71423(String key, float fallback) {
        return nbt.get(key) instanceof Float value ? value : fallback;
    }

    public int method_71424(String key, int fallback) {
        return nbt.get(key) instanceof Integer value ? value : fallback;
    }

    public String method_71428(String key, String fallback) {
        return nbt.get(key) instanceof String value ? value : fallback;
    }

    public boolean method_71433(String key, boolean fallback) {
        return nbt.get(key) instanceof Boolean value ? value : fallback;
    }
}
