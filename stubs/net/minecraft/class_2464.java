// Stand-in for Minecraft's BlockRenderType (class_2464); not the game's code.
package net.minecraft;

public enum class_2464 {
    field_11458
}
