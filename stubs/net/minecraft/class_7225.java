// Stand-in for Minecraft's RegistryWrapper (class_7225); not the game's code.
package net.minecraft;

public interface class_7225 {
    /** WrapperLookup: a placeholder argument here. */
    interface class_7874 extends class_7225 {}
}
