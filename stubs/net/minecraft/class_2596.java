// Stand-in for Minecraft's Packet (class_2596); not the game's code.
package net.minecraft;

public interface class_2596<T> {}
