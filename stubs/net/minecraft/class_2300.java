// Stand-in for Minecraft's EntitySelector (class_2300); not the game's code.
package net.minecraft;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/** A selector kind (p, a, e, s, r), or 'n' with a player's name. The only entities here are players. */
public final class class_2300 {
    private final char kind;
    private final String playerName;

    class_2300(char kind, String playerName) {
        this.kind = kind;
        this.playerName = playerName;
    }

    public List<? extends class_1297> method_9816(class_2168 source) {
        List<class_3222> players = source.method_9211().method_3760().method_14571();
        return switch (kind) {
            case 'n' -> players.stream().filter(p -> p.method_5477().getString().equals(playerName)).toList();
            case 's' -> source.method_9228() == null ? List.of() : List.of(source.method_9228());
            case 'p' -> players.stream().filter(p -> p.world() == source.method_9225())
                    .min(Comparator.comparingDouble(p -> p.method_5649(source.method_9222().field_1352,
                            source.method_9222().field_1351, source.method_9222().field_1350)))
                    .map(List::of).orElse(List.of());
            case 'r' -> players.isEmpty() ? List.of()
                    : List.of(players.get(ThreadLocalRandom.current().nextInt(players.size())));
            default -> List.copyOf(players);
        };
    }
}
