package net.eltator.stagefx.command;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.eltator.stagefx.StageFXMod;
import net.eltator.stagefx.dashboard.DashboardServer;
import net.eltator.stagefx.util.Json;
import net.minecraft.server.MinecraftServer;

/** Bidirectional alias <-> fixture-key map. File: config/stagefx/aliases.json. */
public final class AliasStorage {
    private static final String ALIASES_FILE = "config/stagefx/aliases.json";

    private AliasStorage() {}

    private static Path aliasesPath() {
        MinecraftServer srv = DashboardServer.getMinecraftServer();
        // Without a running server the path resolves against the process working directory.
        if (srv == null) return Path.of(ALIASES_FILE);
        return srv.method_3831().resolve(ALIASES_FILE);
    }

    // ---- IO ----

    private static Map<String, String> readAliases() {
        Path path = aliasesPath();
        // A missing file is an empty map, not an error, so the first set() starts from nothing.
        if (!Files.exists(path)) return new LinkedHashMap<>();
        try {
            Map<String, String> out = new LinkedHashMap<>();
            Object parsed = Json.parse(Files.readString(path, StandardCharsets.UTF_8));
            // Anything other than a JSON object is ignored and reads as empty; non-string keys and
            // values are stringified.
            if (parsed instanceof Map<?, ?> raw) {
                for (var e : raw.entrySet()) {
                    out.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
            }
            return out;
        } catch (IOException e) {
            // A read failure is thrown on, so the command fails and no write replaces the file's
            // contents with only the new entry.
            StageFXMod.LOGGER.warn("Failed to read aliases file", e);
            throw new UncheckedIOException(e);
        }
    }

    private static void writeAliases(Map<String, String> aliases) {
        Path path = aliasesPath();
        try {
            if (path.getParent() != null) Files.createDirectories(path.getParent());
            StringBuilder sb = new StringBuilder("{");
            boolean first = true;
            for (var e : aliases.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                // Only backslash and quote are escaped; validAlias rejects both in aliases, so
                // only keys can contain them.
                sb.append('"').append(escapeJson(e.getKey())).append("\":\"").append(escapeJson(e.getValue())).append('"');
            }
            sb.append('}');
            // The file is rewritten whole on every change, in the map's insertion order.
            Files.write(path, sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            StageFXMod.LOGGER.warn("Failed to write aliases file", e);
            // Thrown on, so the command reports the failure rather than success.
            throw new UncheckedIOException(e);
        }
    }

    private static String escapeJson(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    // ---- Public API ----

    /** Alias validation rules (whitespace, ':', '"', "'", '\\' denied). */
    public static boolean validAlias(String alias) {
        if (alias == null || alias.isEmpty()) return false;
        for (char c : alias.toCharArray()) {
            if (Character.isWhitespace(c) || c == ':' || c == '"' || c == '\'' || c == '\\') {
                return false;
            }
        }
        return true;
    }

    /**
     * Set an alias. Enforces bidirectional uniqueness: if alias is already
     * bound to a different key, replaces it. If the key is already bound to a
     * different alias, replaces that one too. Returns false when alias is invalid.
     */
    public static boolean set(String alias, String key) {
        // Null or empty keys are refused along with invalid aliases.
        if (!validAlias(alias) || key == null || key.isEmpty()) return false;
        Map<String, String> aliases = readAliases();
        // Dropping every alias already pointing at this key keeps each key bound to at most one
        // alias; put() then replaces any key the alias held.
        aliases.values().removeIf(k -> k.equals(key));
        aliases.put(alias, key);
        writeAliases(aliases);
        return true;
    }

    public static boolean remove(String alias) {
        Map<String, String> aliases = readAliases();
        if (aliases.remove(alias) == null) return false;
        writeAliases(aliases);
        return true;
    }

    /** Remove every alias bound to the given key. */
    public static boolean removeByKey(String key) {
        Map<String, String> aliases = readAliases();
        // The file is rewritten only when something was actually removed.
        boolean removed = aliases.values().removeIf(k -> k.equals(key));
        if (removed) writeAliases(aliases);
        return removed;
    }

    public static String aliasOf(String key) {
        if (key == null) return null;
        // Returns the first alias in file order that maps to the key.
        for (var e : readAliases().entrySet()) {
            if (e.getValue().equals(key)) return e.getKey();
        }
        return null;
    }

    public static String keyOf(String alias) {
        return readAliases().get(alias);
    }

    public static Map<String, String> all() {
        return readAliases();
    }

    public static int clear() {
        Map<String, String> aliases = readAliases();
        int n = aliases.size();
        // Nothing is written when the map is already empty; the count is of entries before
        // clearing.
        if (n > 0) writeAliases(new LinkedHashMap<>());
        return n;
    }
}
