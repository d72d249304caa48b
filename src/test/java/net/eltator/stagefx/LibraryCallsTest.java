/*
 * Calls library methods directly, with no commands in between. It covers TemplateStorage on
 * templates.json under the run folder, SequencePlayback cues keyed by "dimension:x:y:z", and
 * SequencePlayback's player and entity lookup. It also checks BeamMath beam directions for each
 * mount and how MasterIntensity clamps and scales brightness.
 */
package net.eltator.stagefx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.eltator.stagefx.blockentity.MovingHeadSpotlightBlockEntity;
import net.eltator.stagefx.sequence.SequencePlayback;
import net.eltator.stagefx.sequence.TemplateStorage;
import net.eltator.stagefx.util.BeamMath;
import net.eltator.stagefx.util.Json;
import net.eltator.stagefx.util.MasterIntensity;
import net.minecraft.Host;
import net.minecraft.class_243;
import net.minecraft.class_2350;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

class LibraryCallsTest extends HostTest {

    @Test
    void templatesAreUpsertedFoundDeletedAndSavedAsAnArray() throws IOException {
        Path file = runDir.resolve("config/stagefx/templates.json");
        // Both a missing file and a blank file read as an empty array.
        assertEquals("[]", TemplateStorage.readJson());
        Files.createDirectories(file.getParent());
        Files.writeString(file, " \n");
        assertEquals("[]", TemplateStorage.readJson());

        Map<String, Object> warm = new LinkedHashMap<>(Map.of("name", "old", "fadeTime", 1.0));
        // An upsert returns true and stores the name as a field written after the given ones.
        assertTrue(TemplateStorage.upsert("warm", warm));
        assertTrue(TemplateStorage.upsert("cold", new LinkedHashMap<>()));
        // Upserting "warm" again moves it after "cold", and the entry holds only the new fields
        // plus its name, written last.
        assertTrue(TemplateStorage.upsert("warm", new LinkedHashMap<>(Map.of("fadeTime", 2.0))));
        // The caller's map is left alone: its own "name" is still "old".
        assertEquals("warm", warm.get("name"));
        assertEquals("[{\"name\":\"cold\"},{\"fadeTime\":2.0,\"name\":\"warm\"}]", Files.readString(file));
        // A name with a space is refused, and so is a null body.
        assertFalse(TemplateStorage.upsert("two words", warm));
        assertFalse(TemplateStorage.upsert("x", null));
        assertEquals(2.0, TemplateStorage.findByName("warm").get("fadeTime"));
        // Lookup goes by the upsert name, not by a "name" value inside the caller's map.
        assertNull(TemplateStorage.findByName("old"));
        assertTrue(TemplateStorage.deleteByName("cold"));
        assertFalse(TemplateStorage.deleteByName("cold"));

        // Only a well-formed JSON array is saved: an object and broken text are refused. The
        // accepted one is written back compactly.
        assertFalse(TemplateStorage.saveJson("{\"name\":\"x\"}"));
        assertFalse(TemplateStorage.saveJson("[oops"));
        assertTrue(TemplateStorage.saveJson("[ {\"name\" : \"x\"} ]"));
        assertEquals("[{\"name\":\"x\"}]", TemplateStorage.readJson());
    }

    @Test
    void applyCueLiveSetsEachFixtureAtOnceAndResolvesTrack() {
        command("/mh create 0 70 0");
        command("/mh create 2 70 0");
        // The third key names a cell with no fixture, so only two fixtures are counted.
        Map<String, Object> cue = Json.obj(Json.parse("{\"values\":{"
                + "\"minecraft:overworld:0:70:0\":{\"pan\":90,\"tilt\":45,\"red\":0,\"brightness\":0.5,\"track\":\"Player\"},"
                + "\"minecraft:overworld:2:70:0\":{\"pan\":30,\"disabled\":[\"pan\"],\"active\":false},"
                + "\"minecraft:overworld:9:70:9\":{\"pan\":1}}}"));
        assertEquals(2, SequencePlayback.applyCueLive(Host.server(), cue));
        MovingHeadSpotlightBlockEntity a = fixture(0, 70, 0), b = fixture(2, 70, 0);
        // Green was not in the cue and still reads 0.96; red 0 and brightness 0.5 were applied to
        // a.
        assertEquals(List.of(90f, 45f, 0f, 0.96f, 0.5f), List.of(a.getTargetPan(), a.getTargetTilt(), a.getRed(), a.getGreen(), a.getBrightness()));
        // The "track" name resolves to that player's UUID.
        assertEquals(player.method_5667(), a.getTrackingTarget());
        Host.tick(0); // the client applies the sync after the call
        assertEquals(0.5f, clientFixture(0, 70, 0).getBrightness());
        // b's pan is listed under "disabled", so its target stays 180 despite "pan":30, while
        // "active":false still applies.
        assertEquals(List.of(180f, false), List.of(b.getTargetPan(), b.isActive()));

        // A cue without track releases the fixture; with transitions off, setPan lands at once.
        a.setTransitionTicks(0);
        assertEquals(1, SequencePlayback.applyCueLive(Host.server(), Json.obj(Json.parse(
                "{\"values\":{\"minecraft:overworld:0:70:0\":{\"pan\":10}}}"))));
        assertNull(a.getTrackingTarget());
        assertEquals(10f, a.getPan());
        // A null server applies nothing and returns 0.
        assertEquals(0, SequencePlayback.applyCueLive(null, cue));
    }

    @Test
    void playersAndEntitiesResolveByExactNameThenBySelector() {
        MinecraftServer server = Host.server();
        class_3222 guest = Host.join("Guest", 0);
        Host.teleport(guest, 10, 64, 10);
        // Exact names are case-sensitive ("guest" finds no one), and an unknown selector such as
        // "@x" gives null.
        assertSame(guest, SequencePlayback.resolvePlayer(server, "Guest"));
        assertSame(player, SequencePlayback.resolvePlayer(server, "@p"));
        assertNull(SequencePlayback.resolvePlayer(server, "guest"));
        assertNull(SequencePlayback.resolvePlayer(server, "@x"));
        assertSame(guest, SequencePlayback.resolveEntity(server, "Guest"));
        assertSame(player, SequencePlayback.resolveEntity(server, "@a"));
        // "@s" has no source entity here, so it resolves to null.
        assertNull(SequencePlayback.resolveEntity(server, "@s"));
        assertNull(SequencePlayback.resolveEntity(server, "Nobody"));
        // Given a position, "@p" picks the guest at (10, 64, 10) as nearest to (9, 64, 9); with a
        // null position it gives null.
        assertSame(guest, SequencePlayback.resolveEntity(server, "@p", new class_243(9, 64, 9), server.overworld()));
        assertNull(SequencePlayback.resolveEntity(server, "@p", null, server.overworld()));
    }

    private static void assertVec(double x, double y, double z, class_243 v) {
        // Rounds each axis to three decimals. Adding 0.0 turns -0.0 into 0.0, so List.equals
        // matches.
        assertEquals(List.of(x, y, z), List.of((double) Math.round(v.field_1352 * 1e3) / 1e3 + 0.0,
                (double) Math.round(v.field_1351 * 1e3) / 1e3 + 0.0, (double) Math.round(v.field_1350 * 1e3) / 1e3 + 0.0));
    }

    @Test
    void beamDirectionFollowsTheMountAndTheMasterScalesBrightness() {
        class_2350 up = class_2350.field_11036;
        // On an up foot, pan 0 and tilt 0 point straight down. Tilt 90 turns the beam to -z, and
        // rotation 90 then swings it to -x.
        assertVec(0, -1, 0, BeamMath.direction(0, 0, up, 0, false, false));
        assertVec(0, 0, -1, BeamMath.direction(0, 90, up, 0, false, false));
        assertVec(-1, 0, 0, BeamMath.direction(0, 90, up, 90, false, false));
        // Pan 30 with inverted pan and rotation 90 gives (cos 30°, 0, sin 30°), that is (0.866, 0,
        // 0.5).
        assertVec(0.866, 0, 0.5, BeamMath.direction(30, 90, up, 90, true, false));
        assertVec(0, 0, 1, BeamMath.direction(0, 90, up, 0, false, true));
        // North, east and down feet turn the level beam to +z, -x and +y.
        assertVec(0, 0, 1, BeamMath.direction(0, 0, class_2350.field_11043, 0, false, false));
        assertVec(-1, 0, 0, BeamMath.direction(0, 0, class_2350.field_11034, 0, false, false));
        assertVec(0, 1, 0, BeamMath.direction(0, 0, class_2350.field_11033, 0, false, false));

        // At master 1, apply only clamps to 0..1.
        assertEquals(List.of(1f, 0f, 0.4f), List.of(MasterIntensity.apply(1.5f), MasterIntensity.apply(-0.2f), MasterIntensity.apply(0.4f)));
        MasterIntensity.set(null, 0.5f);
        // At master 0.5, 0.8 becomes 0.4; 3 and -1 are scaled and clamped to 1 and 0.
        assertEquals(List.of(0.4f, 1f, 0f), List.of(MasterIntensity.apply(0.8f), MasterIntensity.apply(3f), MasterIntensity.apply(-1f)));
        // The master itself is clamped: -1 acts as 0, and 2 reads back as 100 percent.
        MasterIntensity.set(null, -1f);
        assertEquals(0f, MasterIntensity.apply(1f));
        MasterIntensity.set(null, 2f);
        assertEquals(100, MasterIntensity.percent());
    }
}
