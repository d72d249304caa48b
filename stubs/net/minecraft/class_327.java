// Stand-in for Minecraft's TextRenderer (class_327): a placeholder; not the game's code.
package net.minecraft;

public final class class_327 {}
