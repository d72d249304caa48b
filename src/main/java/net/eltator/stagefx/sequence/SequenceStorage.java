package net.eltator.stagefx.sequence;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.eltator.stagefx.StageFXMod;
import net.eltator.stagefx.dashboard.DashboardServer;
import net.eltator.stagefx.util.Json;
import net.minecraft.server.MinecraftServer;

/**
 * Server‑side persistence for sequences (timed cue groups).
 *
 * <p>Stored as a JSON <em>array</em> at {@code config/stagefx/sequences.json},
 * resolved against the server's directory.
 *
 * <p>A sequence is a plain JSON object: {@code {id, name, cues:[...]}}.
 * Parsed into live {@code Map<String,Object>} structures via {@link Json}.
 */
public final class SequenceStorage {

    public static final String SEQUENCES_FILE = "config/stagefx/sequences.json";

    private SequenceStorage() {}

    /** Target for sequences.json, or a relative fallback without a server. */
    public static Path sequencesPath() {
        // With no server running the path resolves against the process working directory instead
        // of the server directory.
        MinecraftServer server = DashboardServer.getMinecraftServer();
        return server == null ? Path.of(SEQUENCES_FILE)
                : server.method_3831().resolve(SEQUENCES_FILE);
    }

    /** Raw file content. Missing or unreadable → {@code "[]"} (empty list). */
    public static String readJson() {
        Path path = sequencesPath();
        if (!Files.exists(path)) return "[]";
        try {
            return Files.readString(path, StandardCharsets.UTF_8);
        } catch (IOException e) {
            StageFXMod.LOGGER.warn("Failed to read sequences file", e);
            return "[]";
        }
    }

    /** Writes {@code json} to disk. Rejects non‑array payloads so the file
     *  cannot be clobbered with a scalar. */
    public static boolean saveJson(String json) {
        if (json == null) return false;
        Object parsed = Json.parse(json);
        // The payload is parsed only to check its shape; the original string is written unchanged,
        // so formatting and key order sent by the caller are kept on disk.
        if (!(parsed instanceof List<?>)) return false;

        Path path = sequencesPath();
        try {
            if (path.getParent() != null) Files.createDirectories(path.getParent());
            Files.write(path, json.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            StageFXMod.LOGGER.warn("Failed to write sequences file", e);
            return false;
        }
    }

    // ---------- live-map helpers ----------

    /** Loads the full list as a mutable {@code List<Object>} of Maps. */
    public static List<Object> loadAll() {
        // The parsed list is copied into a new ArrayList so callers can add or remove entries
        // before passing the result to saveJson.
        return new ArrayList<>(Json.arr(Json.parse(readJson())));
    }

    /** Returns a live sequence map by exact name, or {@code null}. */
    public static Map<String, Object> findByName(String name) {
        for (Object o : loadAll()) {
            Map<String, Object> m = Json.obj(o);
            // A null name never matches, and an entry without a string name compares as the empty
            // string, which validName would never accept.
            if (name != null && name.equals(Json.str(m.get("name"), ""))) return m;
        }
        return null;
    }

    /** A valid sequence name is non‑empty and contains no whitespace. */
    public static boolean validName(String name) {
        if (name == null || name.isEmpty()) return false;
        for (int i = 0; i < name.length(); i++) {
            if (Character.isWhitespace(name.charAt(i))) return false;
        }
        return true;
    }

    /** Creates an empty sequence (no cues). Fails on a bad or duplicate name. */
    public static boolean create(String name) {
        if (!validName(name)) return false;
        // This duplicate check and the later loadAll each read the file separately, so a write
        // between the two reads is not seen by the check.
        if (findByName(name) != null) return false;

        List<Object> all = loadAll();
        Map<String, Object> seq = new LinkedHashMap<>();
        // The id is stored as a double because parsed JSON numbers come back as doubles, so new
        // and reloaded sequences hold the same type.
        seq.put("id", (double) System.currentTimeMillis());
        seq.put("name", name);
        seq.put("cues", new ArrayList<>());
        all.add(seq);
        return saveJson(Json.stringify(all));
    }

    /** Removes a sequence by exact name. Returns whether one was removed and saved. */
    public static boolean deleteByName(String name) {
        List<Object> all = loadAll();
        boolean removed = all.removeIf(o -> {
            Map<String, Object> m = Json.obj(o);
            // This removes every entry with that exact name, not just the first one.
            return name != null && name.equals(Json.str(m.get("name"), ""));
        });
        if (!removed) return false;
        // Returns false when nothing matched and also when the save fails; callers cannot tell
        // these two cases apart.
        return saveJson(Json.stringify(all));
    }
}
