// Stand-in for Minecraft's Vec3ArgumentType (class_2277); not the game's code.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Three coordinates, each absolute or ~ / ~n relative to the source's position. */
public final class class_2277 implements ArgumentType<class_2277.Coordinates> {
    public static class_2277 method_9737() {
        return new class_2277();
    }

    public static class_243 method_9736(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, Coordinates.class).resolve(context.getSource().method_9222());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        boolean[] relative = new boolean[3];
        double[] values = new double[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
                }
                reader.skip();
            }
            relative[i] = reader.canRead() && reader.peek() == '~';
            if (relative[i]) reader.skip();
            // Whole absolute values stay as read here (x 1 gives 1.0), while the game centres x
            // and z (1 gives 1.5) and also accepts ^ local coordinates.
            if (!relative[i] || reader.canRead() && reader.peek() != ' ') values[i] = reader.readDouble();
        }
        return new Coordinates(relative, values);
    }

    public record Coordinates(boolean[] relative, double[] values) {
        class_243 resolve(class_243 origin) {
            double[] base = {origin.field_1352, origin.field_1351, origin.field_1350};
            for (int i = 0; i < 3; i++) base[i] = (relative[i] ? base[i] : 0) + values[i];
            return new class_243(base[0], base[1], base[2]);
        }
    }
}
