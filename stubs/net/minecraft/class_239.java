// Stand-in for Minecraft's HitResult (class_239); not the game's code.
package net.minecraft;

public abstract class class_239 {
    public abstract class_240 method_17783();

    public enum class_240 {
        MISS,
        field_1332
    }
}
