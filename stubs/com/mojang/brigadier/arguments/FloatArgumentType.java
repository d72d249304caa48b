// Stand-in for Brigadier's FloatArgumentType; not the library's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class FloatArgumentType implements ArgumentType<Float> {
    private final float min;
    private final float max;

    private FloatArgumentType(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public static FloatArgumentType floatArg(float min, float max) {
        return new FloatArgumentType(min, max);
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        float value = reader.readFloat();
        // On a range error the cursor stays after the number; Brigadier moves it back to the
        // number's start.
        if (value < min) throw new CommandSyntaxException("Float must not be less than " + min + ", found " + value);
        if (value > max) throw new CommandSyntaxException("Float must not be more than " + max + ", found " + value);
        return value;
    }
}
