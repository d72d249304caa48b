// Stand-in for Minecraft's ScoreboardObjective (class_266); not the game's code.
package net.minecraft;

public record class_266(String name, class_274 criterion, class_2561 displayName) {}
