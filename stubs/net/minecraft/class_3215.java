// Stand-in for Minecraft's ServerChunkManager (class_3215); not the game's code.
package net.minecraft;

public final class class_3215 {
    private final class_3218 world;

    class_3215(class_3218 world) {
        this.world = world;
    }

    /** A chunk counts as loaded once a block has been set in it. */
    public boolean method_12123(int chunkX, int chunkZ) {
        return world.isChunkLoaded(chunkX, chunkZ);
    }

    public class_2818 method_21730(int chunkX, int chunkZ) {
        // A fresh object on each call here.
        return method_12123(chunkX, chunkZ) ? new class_2818(world, chunkX, chunkZ) : null;
    }
}
