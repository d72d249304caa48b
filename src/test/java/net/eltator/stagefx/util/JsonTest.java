/*
 * Tests the Json helper. parse gives null for absent, blank or malformed text. Parsed objects keep
 * their key order and hold every number as a double. obj and arr return the live containers, and
 * the typed accessors fall back when a value has the wrong type.
 */
package net.eltator.stagefx.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JsonTest {

    @Test
    void blankOrMalformedTextParsesToNull() {
        assertNull(Json.parse(null));
        assertNull(Json.parse("   "));
        assertNull(Json.parse("{\"a\":"));
        assertNull(Json.parse("{a:1}"));
        // Two values in a row are malformed: the whole text must be a single value.
        assertNull(Json.parse("[1] [2]"));
    }

    @Test
    void objectsAndArraysAreLiveOrderedAndNumbersAreDoubles() {
        Map<String, Object> seq = Json.obj(Json.parse("{\"name\":\"show\",\"cues\":[{\"fadeTime\":1}],\"id\":7}"));
        assertEquals(List.of("name", "cues", "id"), List.copyOf(seq.keySet()));
        assertEquals(7.0, seq.get("id"));
        List<Object> cues = Json.arr(seq.get("cues"));
        // arr returns the very list held in the map, so the add and the put below both show up in
        // stringify.
        assertSame(cues, Json.arr(seq.get("cues")));
        cues.add(Map.of("fadeTime", 2.0));
        seq.put("name", "finale");
        // The 7 comes back out as 7.0 because it was stored as a double.
        assertEquals("{\"name\":\"finale\",\"cues\":[{\"fadeTime\":1.0},{\"fadeTime\":2.0}],\"id\":7.0}", Json.stringify(seq));
    }

    @Test
    void accessorsFallBackWhenTheShapeIsWrong() {
        assertEquals("fb", Json.str(1.0, "fb"));
        assertEquals(3.0, Json.num("1", 3.0));
        assertFalse(Json.bool("true", false));
        Map<String, Object> notAMap = Json.obj(List.of(1.0));
        assertTrue(notAMap.isEmpty());
        notAMap.put("k", 1.0);
        // Each fallback is a new mutable map, so the put above does not reach later ones.
        assertNotSame(Json.obj(List.of()), Json.obj(List.of()));
        assertTrue(Json.arr(Map.of("a", 1.0)).isEmpty());
        assertEquals("\"say \\\"hi\\\"\\n<now>\"", Json.stringify("say \"hi\"\n<now>"));
    }
}
