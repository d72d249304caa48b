// Stand-in for Minecraft's ServerCommandSource (class_2168); not the game's code.
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public final class class_2168 {
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_243 position;
    private final class_1297 entity;
    private final int level;

    public class_2168(MinecraftServer server, class_3218 world, class_243 position, class_1297 entity, int level) {
        this.server = server;
        this.world = world;
        this.position = position;
        this.entity = entity;
        this.level = level;
    }

    /** The entity running the command, or null for the console and command blocks. */
    public class_1297 method_9228() {
        return entity;
    }

    public class_3218 method_9225() {
        return world;
    }

    public class_243 method_9222() {
        return position;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps is ignored; the game sends feedback to the source's output and, when set,
        // to other ops.
        Host.emit(feedback.get().getString());
    }

    public void method_9213(class_2561 message) {
        Host.emit("[error] " + message.getString());
    }

    public class_2168 method_9208(class_243 position) {
        return new class_2168(server, world, position, entity, level);
    }

    public class_2168 method_9227(class_3218 world) {
        return new class_2168(server, world, position, entity, level);
    }

    public class_12099.Set method_75037() {
        return new class_12099.Set(level);
    }
}
