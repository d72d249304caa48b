/*
 * Keeps a set of spotlight block entities for each server world so other code can look up every
 * loaded fixture in one world. A spotlight adds itself when it is attached to a server world and
 * removes itself when it is marked removed. The outer map and the per-world sets are both
 * concurrent collections.
 */
package net.eltator.stagefx.blockentity;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3218;

/**
 * Registry of currently loaded spotlights per server world. Block entities
 * register/unregister themselves on world add/remove.
 */
public final class FixtureRegistry {

    private static final Map<class_3218, Set<MovingHeadSpotlightBlockEntity>> FIXTURES = new ConcurrentHashMap<>();

    private FixtureRegistry() {
    }

    public static void add(class_3218 world, MovingHeadSpotlightBlockEntity fixture) {
        // computeIfAbsent creates the world's set on the first add; adding the same fixture twice
        // keeps one entry.
        FIXTURES.computeIfAbsent(world, ignored -> ConcurrentHashMap.newKeySet()).add(fixture);
    }

    public static void remove(class_3218 world, MovingHeadSpotlightBlockEntity fixture) {
        Set<MovingHeadSpotlightBlockEntity> fixtures = FIXTURES.get(world);
        if (fixtures != null) {
            // A world that was never passed to add has no set, so the remove does nothing.
            fixtures.remove(fixture);
        }
    }

    public static Collection<MovingHeadSpotlightBlockEntity> get(class_3218 world) {
        // Returns the live set rather than a copy, so callers see later adds and removes; an
        // unknown world yields an empty immutable set.
        return FIXTURES.getOrDefault(world, Collections.emptySet());
    }
}
