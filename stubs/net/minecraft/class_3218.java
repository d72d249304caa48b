// Stand-in for Minecraft's ServerWorld (class_3218): keeps the client's copy of the world in step; not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    final List<class_3222> players = new ArrayList<>();
    /** The connected client's copy of this world, or null. */
    class_1937 mirror;

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(false, key);
        this.server = server;
    }

    public List<class_3222> method_18456() {
        return Collections.unmodifiableList(players);
    }

    /** The entity with that id in this world, or null when it is gone. */
    public class_1297 method_66347(UUID uuid) {
        // Only players are searched here; the game looks up every entity in the world.
        for (class_3222 player : players) {
            if (player.method_5667().equals(uuid)) return player;
        }
        return null;
    }

    public class_3215 method_14178() {
        return new class_3215(this);
    }

    public MinecraftServer server() {
        return server;
    }

    /** Sends each change on to the client's copy; a new block entity's update packet fills the client's one. */
    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        class_2586 before = method_8321(pos);
        if (!super.method_8652(pos, state, flags)) return false;
        if (mirror != null) {
            mirror.method_8652(pos, state, flags);
            class_2586 after = method_8321(pos);
            if (after != null && after != before && after.method_38235() instanceof class_2622 update) update.apply(mirror);
        }
        return true;
    }
}
