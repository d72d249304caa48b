// Stand-in for Brigadier's CommandDispatcher; not the library's code.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Parses a typed line word by word down the registered tree (literals before arguments, nodes
 * whose requirement fails hidden) and runs the command of the node the line ends on.
 */
public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        // Registering a literal that already exists replaces the old tree here, whereas Brigadier
        // merges the new node's children into the existing one.
        roots.removeIf(r -> r instanceof LiteralArgumentBuilder<?> l && l.getLiteral().equals(command.getLiteral()));
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandSyntaxException[] furthest = new CommandSyntaxException[1];
        int[] errorAt = {-1};
        CommandContext<S> match = parse(roots, new StringReader(input), source, new HashMap<>(), furthest, errorAt);
        if (match == null) {
            if (furthest[0] != null) throw furthest[0];
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return match.getArgument("", Command.class).run(match);
    }

    private CommandContext<S> parse(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, S source,
                                    Map<String, Object> arguments, CommandSyntaxException[] furthest, int[] errorAt) {
        for (boolean literals : new boolean[] {true, false}) {
            for (ArgumentBuilder<S, ?> node : nodes) {
                if (node.isLiteral() != literals || !node.canUse(source)) continue;
                StringReader r = new StringReader(reader);
                Map<String, Object> args = new HashMap<>(arguments);
                try {
                    if (!node.consume(r, args)) continue;
                    if (r.canRead() && r.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data at: "
                                + r.getRemaining());
                    }
                } catch (CommandSyntaxException e) {
                    if (r.getCursor() > errorAt[0]) {
                        errorAt[0] = r.getCursor();
                        furthest[0] = e;
                    }
                    continue;
                }
                if (!r.canRead()) {
                    if (node.getCommand() == null) continue;
                    args.put("", node.getCommand());
                    return new CommandContext<>(source, args);
                }
                r.skip();
                CommandContext<S> deeper = parse(node.getChildren(), r, source,
                        args, furthest, errorAt);
                if (deeper != null) return deeper;
            }
        }
        return null;
    }
}
