// Stand-in for Minecraft's NbtCompound (class_2487); not the game's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2487 {
    final Map<String, Object> entries = new LinkedHashMap<>();

    public void method_10548(String key, float value) {
        entries.put(key, value);
    }

    public Object get(String key) {
        return entries.get(key);
    }

    @Override
    public String toString() {
        // Map form {key=1.0}, not SNBT {key:1.0f}.
        return entries.toString();
    }
}
