// Stand-in for Minecraft's WorldChunk (class_2818); not the game's code.
package net.minecraft;

import java.util.Map;

public final class class_2818 {
    private final class_1937 world;
    private final int chunkX;
    private final int chunkZ;

    class_2818(class_1937 world, int chunkX, int chunkZ) {
        this.world = world;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    public Map<class_2338, class_2586> method_12214() {
        return world.blockEntitiesIn(chunkX, chunkZ);
    }
}
