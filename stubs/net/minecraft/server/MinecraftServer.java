// Stand-in for Minecraft's MinecraftServer: one overworld, its players, scoreboard and commands; not the game's code.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_1255;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_243;
import net.minecraft.class_269;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public class MinecraftServer extends class_1255 {
    public static final class_5321<class_1937> OVERWORLD =
            class_5321.method_29179(class_7924.field_41223, class_2960.method_60654("overworld"));
    /**
     * A fixed spawn; the game reads it from the world's saved properties.
     */
    public static final class_243 SPAWN = new class_243(0.5, 64, 0.5);

    private final Path runDirectory;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_269 scoreboard = new class_269();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public MinecraftServer(Path runDirectory) {
        this.runDirectory = runDirectory;
        // Only the overworld is created; the game also loads the nether and the end.
        worlds.put(OVERWORLD, new class_3218(this, OVERWORLD));
    }

    public Iterable<class_3218> method_3738() {
        return worlds.values();
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public class_3218 overworld() {
        return worlds.get(OVERWORLD);
    }

    /** The console: permission level 4, in the overworld at spawn. */
    public class_2168 method_3739() {
        return new class_2168(this, overworld(), SPAWN, null, 4);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public Path method_3831() {
        return runDirectory;
    }

    public class_269 method_3845() {
        return scoreboard;
    }

    public CommandDispatcher<class_2168> dispatcher() {
        return dispatcher;
    }
}
