package net.eltator.stagefx.sequence;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.eltator.stagefx.StageFXMod;
import net.eltator.stagefx.dashboard.DashboardServer;
import net.eltator.stagefx.util.Json;
import net.minecraft.server.MinecraftServer;

/**
 * File‑backed fixture cue templates.
 *
 * <p>Templates are stored as a JSON <em>array</em> at
 * {@code config/stagefx/templates.json}, resolved against the server's directory.
 *
 * <p>This class does no network or world work — callers do. The raw file can be
 * read as a string, while the mutation helpers read/modify/write parsed maps.
 */
public final class TemplateStorage {

    /** Templates file, relative to the server dir. */
    private static final String TEMPLATES_FILE = "config/stagefx/templates.json";

    private TemplateStorage() {}

    private static Path templatesPath() {
        MinecraftServer srv = DashboardServer.getMinecraftServer();
        if (srv == null) return Path.of(TEMPLATES_FILE);
        return srv.method_3831().resolve(TEMPLATES_FILE);
    }

    // ---------- file I/O ----------

    /** Raw file contents, or {@code []} when absent / blank; an unreadable file throws. */
    public static String readJson() {
        Path path = templatesPath();
        if (!Files.exists(path)) return "[]";
        try {
            // The content is trimmed so a file holding only whitespace reads as an empty array
            // rather than a string that does not parse.
            String s = Files.readString(path, StandardCharsets.UTF_8).trim();
            return s.isEmpty() ? "[]" : s;
        } catch (IOException e) {
            StageFXMod.LOGGER.warn("Failed to read templates file", e);
            // Thrown on, so no following write replaces the file with only the new template.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Validates that {@code json} is an array and writes it back re-serialized.
     * Returns whether it was saved.
     */
    public static boolean saveJson(String json) {
        Object parsed = Json.parse(json);
        if (!(parsed instanceof List)) return false;
        // Unlike SequenceStorage, this writes the re-serialized value, so whitespace and
        // formatting from the caller are not kept.
        return writeRaw(Json.stringify(parsed));
    }

    // ---------- mutation ----------

    /**
     * Create‑or‑replace a template by name from a Map of cue fields. Rejects an
     * invalid name or a null cue, stamps the {@code name} field, drops any existing
     * template with the same exact name, and rewrites the file. Returns whether it was saved.
     */
    public static boolean upsert(String name, Map<String, Object> cue) {
        if (!validName(name) || cue == null) return false;

        List<Object> tpls = Json.arr(Json.parse(readJson()));
        // The caller's map is changed in place: its name field is overwritten before the map is
        // stored.
        cue.put("name", name);
        // Same-named entries are removed before the add, so after a save exactly one template
        // carries the name and it sits at the end of the list.
        tpls.removeIf(t -> name.equals(Json.str(Json.obj(t).get("name"), "")));
        tpls.add(cue);
        return writeRaw(Json.stringify(tpls));
    }

    /** Remove a template by exact name. Returns whether one was deleted. */
    public static boolean deleteByName(String name) {
        List<Object> tpls = Json.arr(Json.parse(readJson()));
        // A null name throws NullPointerException here, but only when at least one template
        // exists.
        boolean removed = tpls.removeIf(t -> name.equals(Json.str(Json.obj(t).get("name"), "")));
        // True means an entry matched and the file was saved.
        return removed && writeRaw(Json.stringify(tpls));
    }

    // ---------- lookup / name rules ----------

    /** Returns a live template Map by exact name, or {@code null}. */
    public static Map<String, Object> findByName(String name) {
        for (Object t : Json.arr(Json.parse(readJson()))) {
            Map<String, Object> tpl = Json.obj(t);
            // Like deleteByName, a null name throws NullPointerException as soon as there is any
            // entry to compare against.
            if (name.equals(Json.str(tpl.get("name"), ""))) return tpl;
        }
        return null;
    }

    /** A valid template name is non‑empty and contains no whitespace. */
    public static boolean validName(String name) {
        if (name == null || name.isEmpty()) return false;
        for (char c : name.toCharArray()) {
            if (Character.isWhitespace(c)) return false;
        }
        return true;
    }

    private static boolean writeRaw(String json) {
        Path path = templatesPath();
        try {
            if (path.getParent() != null) Files.createDirectories(path.getParent());
            Files.write(path, json.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            StageFXMod.LOGGER.warn("Failed to write templates file", e);
            return false;
        }
    }
}
