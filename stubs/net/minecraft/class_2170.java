// Stand-in for Minecraft's CommandManager (class_2170); not the game's code.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

public final class class_2170 {
    /** The game-master check. */
    public static final GameMasterCheck field_31839 = new GameMasterCheck();

    private class_2170() {}

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** RegistrationEnvironment. */
    public enum class_5364 {
        ALL, DEDICATED, INTEGRATED
    }

    public static final class GameMasterCheck {
        public boolean method_75022(class_12099.Set permissions) {
            return permissions.hasPermission(class_12099.field_63210);
        }
    }
}
