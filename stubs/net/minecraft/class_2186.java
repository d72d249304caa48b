// Stand-in for Minecraft's EntityArgumentType (class_2186); not the game's code.
package net.minecraft;

import java.util.List;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** An online player's name or a selector. */
public final class class_2186 implements ArgumentType<class_2300> {
    public static class_2186 method_9309() {
        return new class_2186();
    }

    public static class_1297 method_9313(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        List<? extends class_1297> found = context.getArgument(name, class_2300.class).method_9816(context.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException("No entity was found");
        // Gives the first of several matches; the game's single-entity argument instead rejects @a
        // or @e when parsing.
        return found.get(0);
    }

    @Override
    public class_2300 parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') return new class_2303(reader, true).method_9882();
        String playerName = reader.readUnquotedString();
        if (playerName.isEmpty()) throw new CommandSyntaxException("Expected a player name or a selector");
        return new class_2300('n', playerName);
    }
}
