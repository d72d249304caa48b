// Stand-in for Minecraft's ServerPlayerEntity (class_3222); not the game's code.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    private final int opLevel;

    public class_3222(MinecraftServer server, class_3218 world, String name, int opLevel) {
        // Always the offline id from the name; the game takes the profile's id.
        super(world, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        this.server = server;
        this.opLevel = opLevel;
    }

    public class_3218 method_51469() {
        return (class_3218) world();
    }

    public class_12099.Set method_75004() {
        return new class_12099.Set(opLevel);
    }

    public MinecraftServer server() {
        return server;
    }
}
