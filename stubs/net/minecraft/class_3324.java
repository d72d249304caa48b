// Stand-in for Minecraft's PlayerManager (class_3324); not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class class_3324 {
    final List<class_3222> players = new ArrayList<>();

    /** The online player with exactly that name, or null. */
    public class_3222 method_14566(String name) {
        for (class_3222 player : players) {
            // Case-sensitive here; the game ignores case.
            if (player.method_5477().getString().equals(name)) return player;
        }
        return null;
    }

    public List<class_3222> method_14571() {
        return Collections.unmodifiableList(players);
    }
}
