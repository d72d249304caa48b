// Stand-in for Minecraft's EntitySelectorReader (class_2303); not the game's code.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class class_2303 {
    private final StringReader reader;
    private final boolean atAllowed;

    public class_2303(StringReader reader, boolean atAllowed) {
        this.reader = reader;
        this.atAllowed = atAllowed;
    }

    /** Reads @p, @a, @e, @s or @r. */
    public class_2300 method_9882() throws CommandSyntaxException {
        if (!atAllowed || !reader.canRead() || reader.peek() != '@') {
            throw new CommandSyntaxException("Expected a selector at position " + reader.getCursor());
        }
        reader.skip();
        if (!reader.canRead()) throw new CommandSyntaxException("Missing selector type");
        char kind = reader.read();
        // Bracketed options like @e[type=...] are not read here; the game's reader parses them
        // after the kind.
        if ("paesr".indexOf(kind) < 0) throw new CommandSyntaxException("Unknown selector type '@" + kind + "'");
        return new class_2300(kind, null);
    }
}
