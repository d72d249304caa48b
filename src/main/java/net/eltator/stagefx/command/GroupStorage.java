/*
 * Keeps named groups of fixture keys in groups.json, resolved against srv.method_3831() or used as
 * a relative path when DashboardServer returns no server. Each public call rereads the whole file
 * and each change rewrites it whole, so nothing is held in memory between calls. toKey turns
 * positions into "dimension:x:y:z" strings before storing, and get turns them back with fromKey.
 * Group order and key order follow the file, since LinkedHashMap and LinkedHashSet keep insertion
 * order.
 */
package net.eltator.stagefx.command;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.eltator.stagefx.StageFXMod;
import net.eltator.stagefx.dashboard.DashboardServer;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.server.MinecraftServer;

/**
 * Fixture group store. Groups are named collections of fixture coordinates.
 * Persists to config/stagefx/groups.json.
 *
 * Fixture keys: "dimension:x:y:z" (e.g., "minecraft:overworld:10:64:10").
 */
public final class GroupStorage {

    private static final String GROUPS_FILE = "config/stagefx/groups.json";

    private GroupStorage() {}

    private static Path groupsPath() {
        MinecraftServer srv = DashboardServer.getMinecraftServer();
        if (srv == null) return Path.of(GROUPS_FILE);
        return srv.method_3831().resolve(GROUPS_FILE);
    }

    private static Map<String, List<String>> readGroups() {
        Path path = groupsPath();
        // A missing file counts as no groups, so the first create starts from an empty map.
        if (!Files.exists(path)) return new LinkedHashMap<>();
        try {
            String json = Files.readString(path, StandardCharsets.UTF_8);
            return parseGroupsJson(json);
        } catch (IOException e) {
            // A read failure is thrown on, so the command fails and no write replaces the file
            // with only what that caller holds.
            StageFXMod.LOGGER.warn("Failed to read groups file", e);
            throw new UncheckedIOException(e);
        }
    }

    private static void writeGroups(Map<String, List<String>> groups) {
        Path path = groupsPath();
        try {
            if (path.getParent() != null) Files.createDirectories(path.getParent());
            StringBuilder sb = new StringBuilder("{");
            boolean first = true;
            for (var entry : groups.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                // Each group is written as "name":["key",...] with no whitespace, e.g.
                // {"stage":["minecraft:overworld:1:2:3"]}.
                sb.append('"').append(escapeJson(entry.getKey())).append("\":[");
                List<String> keys = entry.getValue();
                boolean firstKey = true;
                for (String k : keys) {
                    if (!firstKey) sb.append(',');
                    firstKey = false;
                    sb.append('"').append(escapeJson(k)).append('"');
                }
                sb.append(']');
            }
            sb.append('}');
            Files.write(path, sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            StageFXMod.LOGGER.warn("Failed to write groups file", e);
            // Thrown on, so the command reports the failure rather than success.
            throw new UncheckedIOException(e);
        }
    }

    // ---- Coordinate <-> Key helpers ----

    /** Convert a fixture coordinate to a unique string key. */
    public static String toKey(class_1937 world, class_2338 pos) {
        // For a position 10, 64, 10 in a world whose dimension string is minecraft:overworld, this
        // gives minecraft:overworld:10:64:10.
        String dim = world.method_27983().method_29177().toString();
        return dim + ":" + pos.method_10263() + ":" + pos.method_10264() + ":" + pos.method_10260();
    }

    /** Parse a fixture key back into a coordinate. Returns null on parse error. */
    public static class_2338 fromKey(String key) {
        // The dimension can contain ':', so the coordinates are read from the last three parts:
        // "minecraft:overworld:10:64:-3" splits into five parts and yields x=10, y=64, z=-3, and
        // the dimension parts are dropped.
        String[] parts = key.split(":");
        // Fewer than four parts, or a non-integer among the last three, gives null instead of
        // throwing.
        if (parts.length >= 4) {
            try {
                int x = Integer.parseInt(parts[parts.length - 3]);
                int y = Integer.parseInt(parts[parts.length - 2]);
                int z = Integer.parseInt(parts[parts.length - 1]);
                return new class_2338(x, y, z);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    // ---- Public API ----

    public static boolean create(String name) {
        Map<String, List<String>> groups = readGroups();
        // Returns false for an existing name, so a second create never clears an existing group's
        // keys.
        if (groups.containsKey(name)) return false;
        groups.put(name, new ArrayList<>());
        writeGroups(groups);
        return true;
    }

    public static boolean delete(String name) {
        Map<String, List<String>> groups = readGroups();
        if (groups.remove(name) == null) return false;
        writeGroups(groups);
        return true;
    }

    public static boolean add(String name, class_1937 world, Collection<class_2338> positions) {
        Map<String, List<String>> groups = readGroups();
        List<String> keys = groups.get(name);
        // Adding to a group that was not created first fails with false and leaves the file
        // untouched.
        if (keys == null) return false;
        // The LinkedHashSet drops duplicates while keeping old keys first: [A, B] plus positions
        // giving B and C becomes [A, B, C].
        Set<String> set = new LinkedHashSet<>(keys);
        for (class_2338 pos : positions) {
            set.add(toKey(world, pos));
        }
        groups.put(name, new ArrayList<>(set));
        writeGroups(groups);
        return true;
    }

    public static boolean remove(String name, class_1937 world, Collection<class_2338> positions) {
        Map<String, List<String>> groups = readGroups();
        List<String> keys = groups.get(name);
        if (keys == null) return false;
        Set<String> set = new LinkedHashSet<>(keys);
        for (class_2338 pos : positions) {
            set.remove(toKey(world, pos));
        }
        // The group is rewritten and true returned even when none of the positions were in it.
        groups.put(name, new ArrayList<>(set));
        writeGroups(groups);
        return true;
    }

    public static Set<class_2338> get(String name) {
        Map<String, List<String>> groups = readGroups();
        List<String> keys = groups.get(name);
        // An unknown name gives an empty set rather than null.
        if (keys == null) return Collections.emptySet();
        LinkedHashSet<class_2338> result = new LinkedHashSet<>();
        for (String k : keys) {
            // Keys that fromKey cannot parse are skipped; since the dimension is dropped, keys
            // with equal x, y, z in two dimensions give one position in the set.
            class_2338 pos = fromKey(k);
            if (pos != null) result.add(pos);
        }
        return Collections.unmodifiableSet(result);
    }

    public static Set<String> list() {
        return Collections.unmodifiableSet(readGroups().keySet());
    }

    public static boolean exists(String name) {
        return readGroups().containsKey(name);
    }

    // ---- JSON helpers ----

    private static String escapeJson(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** Minimal JSON parser for groups.json. */
    private static Map<String, List<String>> parseGroupsJson(String json) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        String body = json.strip();
        // Strip an optional {"groups": wrapper prefix and the trailing brace
        body = body.replaceAll("^\\{\\s*\"groups\"\\s*:\\s*", "").replaceAll("\\}\\s*$", "");
        // After stripping, a plain file {"a":["k"]} becomes {"a":["k"] and a wrapped one
        // {"groups":{"a":["k"]}} becomes {"a":["k"]}; the leftover brace does no harm because the
        // pattern below is not anchored, and "{}" becomes "{", which matches nothing.
        if (body.isEmpty() || body.equals("{}")) return result;

        // Parse each group entry
        Pattern pat = Pattern.compile("\"([^\"]+)\"\\s*:\\s*\\[([^\\]]*)\\]");
        Matcher m = pat.matcher(body);
        while (m.find()) {
            String key = m.group(1);
            String inner = m.group(2).trim();
            List<String> list = new ArrayList<>();
            if (!inner.isEmpty()) {
                for (String s : inner.split(",")) {
                    // Items are split on commas and lose one quote at each end; empty items are
                    // dropped, so [] and ["",] both give an empty list.
                    String v = s.trim().replaceAll("^\"|\"$", "");
                    if (!v.isEmpty()) list.add(v);
                }
            }
            // A repeated group name keeps the list of its last occurrence.
            result.put(key, list);
        }
        return result;
    }
}
