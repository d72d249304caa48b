// Stand-in for Minecraft's CommandRegistryAccess (class_7157): a placeholder argument; not the game's code.
package net.minecraft;

public interface class_7157 {}
