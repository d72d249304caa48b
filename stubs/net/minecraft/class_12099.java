// Stand-in for Minecraft's command permission (class_12099); not the game's code.
package net.minecraft;

public final class class_12099 {
    /** The game-master permission: op level 2. */
    public static final class_12099 field_63210 = new class_12099(2);

    private final int level;

    private class_12099(int level) {
        this.level = level;
    }

    /** The permissions a player or command source holds, by its op level. */
    public record Set(int level) {
        public boolean hasPermission(class_12099 permission) {
            return level >= permission.level;
        }
    }
}
