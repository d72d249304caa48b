package net.eltator.stagefx.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.Strictness;

/**
 * Loose JSON values: objects are insertion-ordered mutable maps, arrays mutable lists, every number
 * a Double. Callers check the shape they get through the typed accessors below.
 */
public final class Json {

    /**
     * Strict parsing makes lenient syntax fail, so parse returns null for it. Nulls inside maps
     * are written out rather than dropped, and characters like < and & are written as they are.
     */
    private static final Gson GSON = new GsonBuilder()
            .setStrictness(Strictness.STRICT)
            .serializeNulls()
            .disableHtmlEscaping()
            .create();

    private Json() {}

    /** The parsed value, or null for blank or malformed text. */
    public static Object parse(String text) {
        if (text == null || text.isBlank()) return null;
        try {
            return GSON.fromJson(text, Object.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String stringify(Object value) {
        return GSON.toJson(value);
    }

    /** The same map when the value is one (live), else a new empty map. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> obj(Object value) {
        // The key type is not checked. Writes to the returned map reach the caller's value only
        // when that value was a map.
        return value instanceof Map<?, ?> map ? (Map<String, Object>) map : new LinkedHashMap<>();
    }

    /** The same list when the value is one (live), else a new empty list. */
    @SuppressWarnings("unchecked")
    public static List<Object> arr(Object value) {
        return value instanceof List<?> list ? (List<Object>) list : new ArrayList<>();
    }

    public static String str(Object value, String fallback) {
        return value instanceof String s ? s : fallback;
    }

    public static double num(Object value, double fallback) {
        // Any Number type is widened, so hand-built maps holding Integer values read too.
        return value instanceof Number n ? n.doubleValue() : fallback;
    }

    public static boolean bool(Object value, boolean fallback) {
        return value instanceof Boolean b ? b : fallback;
    }
}
