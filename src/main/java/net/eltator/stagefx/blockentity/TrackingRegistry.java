/*
 * Keeps a set of spotlights for each server world that have a timed pan/tilt transition or a
 * tracking target. A spotlight adds itself when a transition starts or a target is set, and
 * removes itself when the transition ends or the target changes. Empty world sets are dropped from
 * the map.
 */
package net.eltator.stagefx.blockentity;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3218;

/**
 * Thread-safe registry of moving-head spotlights that are tracking a target
 * or running a pan/tilt transition, per server world.
 */
public final class TrackingRegistry {

    private static final Map<class_3218, Set<MovingHeadSpotlightBlockEntity>> REGISTRY = new ConcurrentHashMap<>();

    private TrackingRegistry() {
    }

    public static void register(class_3218 world, MovingHeadSpotlightBlockEntity be) {
        REGISTRY.computeIfAbsent(world, w -> ConcurrentHashMap.newKeySet()).add(be);
    }

    public static void unregister(class_3218 world, MovingHeadSpotlightBlockEntity be) {
        Set<MovingHeadSpotlightBlockEntity> set = REGISTRY.get(world);
        if (set != null) {
            set.remove(be);
            // Dropping the empty set lets a world with no entries disappear from the map.
            if (set.isEmpty()) {
                REGISTRY.remove(world);
            }
        }
    }

    public static Collection<MovingHeadSpotlightBlockEntity> getAll(class_3218 world) {
        Set<MovingHeadSpotlightBlockEntity> set = REGISTRY.get(world);
        // Callers cannot modify the returned set, but it is a live view, so it reflects later
        // register and unregister calls.
        return set == null ? Collections.emptyList() : Collections.unmodifiableSet(set);
    }
}
