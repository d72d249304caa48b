// Stand-in for Minecraft's ScoreHolder (class_9015); not the game's code.
package net.minecraft;

@FunctionalInterface
public interface class_9015 {
    String name();

    static class_9015 method_55422(String name) {
        return () -> name;
    }
}
