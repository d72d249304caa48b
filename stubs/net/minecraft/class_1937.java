// Stand-in for Minecraft's World (class_1937): a flat world, stone at y <= 63 and air above; not the game's code.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class class_1937 implements class_1922 {
    private static final int FLOOR_TOP = 63;

    private final boolean client;
    private final class_5321<class_1937> key;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();
    private final Set<Long> loadedChunks = new HashSet<>();

    public class_1937(boolean client, class_5321<class_1937> key) {
        this.client = client;
        this.key = key;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        if (state != null) return state;
        return (pos.method_10264() <= FLOOR_TOP ? class_7923.STONE : class_7923.AIR).method_9564();
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    /**
     * The old state's block hears of the change while its block entity is still here; a different
     * block then drops that entity, and a block with an entity gets a new one.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // flags is ignored: no neighbor updates or listener calls run here, unlike the game.
        class_2680 old = method_8320(pos);
        if (old.equals(state)) return false;
        blocks.put(pos, state);
        loadedChunks.add(chunkKey(pos.method_10263() >> 4, pos.method_10260() >> 4));
        if (this instanceof class_3218 serverWorld) old.method_26204().method_66388(old, serverWorld, pos, false);
        class_2586 oldEntity = blockEntities.get(pos);
        if (old.method_26204() == state.method_26204()) {
            if (oldEntity != null) oldEntity.setCachedState(state);
            return true;
        }
        if (oldEntity != null) {
            blockEntities.remove(pos);
            oldEntity.method_11012();
        }
        if (state.method_26204() instanceof class_2237 withEntity) {
            class_2586 created = withEntity.method_10123(pos, state);
            if (created != null) {
                blockEntities.put(pos, created);
                created.method_31662(this);
            }
        }
        return true;
    }

    public boolean method_8650(class_2338 pos, boolean move) {
        // move is ignored and the cell always becomes air; the game leaves the block's fluid in
        // place.
        return method_8501(pos, class_7923.AIR.method_9564());
    }

    public boolean method_8608() {
        return client;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public List<class_2586> blockEntities() {
        return List.copyOf(blockEntities.values());
    }

    boolean isChunkLoaded(int chunkX, int chunkZ) {
        return loadedChunks.contains(chunkKey(chunkX, chunkZ));
    }

    Map<class_2338, class_2586> blockEntitiesIn(int chunkX, int chunkZ) {
        Map<class_2338, class_2586> inChunk = new LinkedHashMap<>();
        blockEntities.forEach((pos, entity) -> {
            if (pos.method_10263() >> 4 == chunkX && pos.method_10260() >> 4 == chunkZ) inChunk.put(pos, entity);
        });
        return inChunk;
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return (long) chunkX << 32 | chunkZ & 0xFFFFFFFFL;
    }
}
