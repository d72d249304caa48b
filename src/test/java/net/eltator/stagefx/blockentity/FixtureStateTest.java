/*
 * Checks the spotlight block entity's state. It covers client copies that receive server values
 * with the master applied, updates that reach only nearby players, pan and tilt glides tick by
 * tick (including the wrap past 360°), and light blocks placed along the beam. It also covers
 * writing and reading saved data. The master is set back to 1 after each test because several
 * tests here change it.
 */
package net.eltator.stagefx.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.eltator.stagefx.HostTest;
import net.eltator.stagefx.sequence.SequencePlayback;
import net.eltator.stagefx.util.Json;
import net.eltator.stagefx.util.MasterIntensity;
import net.minecraft.Host;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

class FixtureStateTest extends HostTest {
    private static final String LIGHT_12 = "minecraft:light[level=12]", LIGHT_3 = "minecraft:light[level=3]", AIR = "minecraft:air";

    @AfterEach
    void resetMaster() {
        MasterIntensity.set(null, 1f);
    }

    private MovingHeadSpotlightBlockEntity floorFixture() {
        // "/mh create" with no coordinates places the fixture where the player looks, at (2, 64,
        // 0), which the following select and lookup rely on.
        Host.look(player, 2.5, 64, 0.5);
        command("/mh create");
        command("/mh select 2 64 0");
        return fixture(2, 64, 0);
    }

    private static class_2487 write(MovingHeadSpotlightBlockEntity fixture) {
        class_2487 nbt = new class_2487();
        fixture.method_11007(new class_11372(nbt));
        return nbt;
    }

    private static void cue(String values) {
        // Applies one cue whose only key is the floor fixture at (2, 64, 0).
        SequencePlayback.applyCueLive(Host.server(), Map.of("values", Map.of("minecraft:overworld:2:64:0", Json.parse(values))));
    }

    @Test
    void clientCopyHoldsTheServerStateWithTheMasterApplied() {
        command("/mh create 0 64 3");
        command("/mh select 0 64 3");
        command("/mh color 255 128 0");
        command("/mh brightness 0.5");
        command("/mh master 50");
        MovingHeadSpotlightBlockEntity client = clientFixture(0, 64, 3);
        // The client receives color 255 128 0 as 1, 128/255 and 0, and brightness 0.5 at master
        // 50% as 0.25.
        assertEquals(List.of(1f, 128 / 255f, 0f, 0.25f), List.of(client.getRed(), client.getGreen(), client.getBlue(), client.getBrightness()));
        command("/mh rotate 90 120");
        assertEquals(List.of(90f, 120f), List.of(client.getPan(), client.getTilt()));

        Host.hold(player, "stagefx:moving_head_spotlight");
        Host.look(player, 2.5, 64, 0.5);
        Host.use(player);
        // A fixture placed by hand shows 0.5 on the client while the server keeps the raw value 1.
        assertEquals(0.5f, clientFixture(2, 64, 0).getBrightness());
        assertEquals(1f, fixture(2, 64, 0).getBrightness());
    }

    @Test
    void updatesCarryTheRotationWholeAndReachOnlyNearbyPlayers() {
        command("/mh create 0 64 3");
        command("/mh select 0 64 3");
        command("/mh rotation 270");
        command("/mh invertPan");
        MovingHeadSpotlightBlockEntity client = clientFixture(0, 64, 3);
        // Rotation and inverted pan reach the client. Once the player stands at z 260, the next
        // rotation change does not, and the client keeps 270.
        assertEquals(270, client.getRotation());
        assertTrue(client.isInvertPan());
        Host.teleport(player, 0.5, 64, 260);
        command("/mh rotation 90");
        assertEquals(270, client.getRotation());
    }

    @Test
    void panGlidesAndLightsStandAlongTheBeam() {
        MovingHeadSpotlightBlockEntity fixture = floorFixture();
        // The beam's lights appear on the fourth tick, not the third.
        Host.tick(3);
        assertEquals(AIR, Host.block(2, 65, 0));
        Host.tick(1);
        assertEquals(List.of(LIGHT_12, AIR, LIGHT_12, LIGHT_12, AIR), List.of(Host.block(2, 65, 0), Host.block(2, 66, 0),
                Host.block(2, 68, 0), Host.block(2, 80, 0), Host.block(2, 83, 0)));
        command("/mh brightness 0.5");
        command("/mh master 50");
        command("/mh rotate 0 90");
        Host.tick(4);
        // Rotated to tilt 90, the beam runs along +z. Brightness 0.5 at master 0.5 gives level-3
        // lights, and the cell above is cleared.
        assertEquals(List.of(AIR, LIGHT_3, LIGHT_3), List.of(Host.block(2, 65, 0), Host.block(2, 64, 1), Host.block(2, 64, 16)));
        command("/mh toggle");
        // Switching the beam off removes its lights at once, with no tick.
        assertEquals(AIR, Host.block(2, 64, 1));

        command("/mh rotate 355");
        Host.hold(player, "stagefx:lighting_wrench");
        Host.look(player, 2.5, 64.5, 0.5);
        Host.attack(player);
        Host.click("+ Pan");
        Host.click("- Tilt");
        // The glide is linear over eight ticks from 355 to 370, wrapped to 0..360. At tick 4 the
        // pan is 362.5 mod 360 = 2.5, and the tilt is -5.
        for (int tick = 1; tick < 8; tick++) {
            Host.tick(1);
            assertEquals((355 + 15f * tick / 8) % 360, fixture.getPan(), 1e-3);
            assertEquals(-10f * tick / 8, fixture.getTilt(), 1e-3);
        }
        Host.tick(1);
        // The eighth tick lands exactly on the target, and the client copy shows it.
        assertEquals(List.of(10f, -10f, 10f), List.of(fixture.getPan(), fixture.getTilt(), clientFixture(2, 64, 0).getPan()));
    }

    @Test
    void glideRulesAndLightCells() {
        MovingHeadSpotlightBlockEntity fixture = floorFixture();
        command("/mh create 2 68 0");
        // A 64-block beam at brightness 0.05 still gets level-1 lights. The second fixture's cell
        // at y 68 is left as a fixture.
        command("/mh beam 64 1");
        command("/mh brightness 0.05");
        Host.tick(4);
        // Only air cells take a light, at least level 1, and no farther than 48 blocks.
        assertEquals(List.of("minecraft:light[level=1]", "stagefx:moving_head_spotlight[foot=up]", "minecraft:light[level=1]", AIR),
                List.of(Host.block(2, 65, 0), Host.block(2, 68, 0), Host.block(2, 110, 0), Host.block(2, 113, 0)));

        // From 350 to 10, the glide takes the short way through 360 at 2.5° a tick: 355 after two
        // ticks, 5 after six, 10 after eight. Tilt 120 ends at 90.
        command("/mh rotate 350");
        cue("{\"pan\":10,\"tilt\":120}");
        Host.tick(2);
        assertEquals(355f, fixture.getPan(), 1e-3);
        Host.tick(4);
        assertEquals(5f, fixture.getPan(), 1e-3);
        Host.tick(2);
        assertEquals(List.of(10f, 90f), List.of(fixture.getPan(), fixture.getTilt()));
        // With transitions off, a cue sets the pan at once.
        fixture.setTransitionTicks(0);
        cue("{\"pan\":200}");
        assertEquals(200f, fixture.getPan());
    }

    @Test
    void dataWrittenAndReadBackGivesEveryField() {
        MovingHeadSpotlightBlockEntity fixture = floorFixture();
        // These commands change every saved field: toggle and core leave Active and ShowCore
        // false, and blue 51/255 is written as 0.2.
        for (String line : List.of("rotate 30 -20", "color 255 0 51", "brightness 0.8", "beam 12 3", "toggle", "core",
                "rotation 180", "invertPan", "invertTilt", "track Player 1 2 3")) {
            command("/mh " + line);
        }
        fixture.setTransitionTicks(20);
        class_2487 nbt = write(fixture);
        // Keys come out in this order. BeamLights is empty because no tick has run since the
        // fixture was created.
        assertEquals("{Pan=30.0, Tilt=-20.0, Red=1.0, Green=0.0, Blue=0.2, Brightness=0.8, BeamLength=12.0, BeamWidth=3.0, "
                + "Active=false, ShowCore=false, Rotation=180, InvertPan=true, InvertTilt=true, TrackingTarget="
                + player.method_5667() + ", TrackOffsetX=1.0, TrackOffsetY=2.0, TrackOffsetZ=3.0, TransitionTicks=20, BeamLights=}", nbt.toString());
        MovingHeadSpotlightBlockEntity copy = new MovingHeadSpotlightBlockEntity(fixture.method_11016(), fixture.method_11010());
        // A new entity that reads this data writes back an identical compound.
        copy.method_11014(new class_11368(nbt));
        assertEquals(nbt.toString(), write(copy).toString());
    }

    @Test
    void aLoadedFixtureRemovesTheLightsItPlacedBeforeTheSave() {
        MovingHeadSpotlightBlockEntity fixture = floorFixture();
        Host.tick(4);
        MovingHeadSpotlightBlockEntity loaded = new MovingHeadSpotlightBlockEntity(fixture.method_11016(), fixture.method_11010());
        // Given a world and the saved data, the loaded copy knows the light that was placed
        // earlier. With a 4-block beam, after four ticks the light at y 80 is gone and the one at
        // y 65 stays.
        loaded.method_31662(Host.server().overworld());
        loaded.method_11014(new class_11368(write(fixture)));
        loaded.setBeamLength(4);
        for (int tick = 0; tick < 4; tick++) loaded.serverTick();
        assertEquals(List.of(LIGHT_12, AIR), List.of(Host.block(2, 65, 0), Host.block(2, 80, 0)));
    }

    @Test
    void readClampsAndInitialDataCarriesTheMaster() {
        MovingHeadSpotlightBlockEntity fixture = floorFixture();
        command("/mh track Player 1 2 3");
        class_2487 nbt = new class_2487();
        class_11372 view = new class_11372(nbt);
        // Out-of-range values are clamped on read: rotation 300 to 270, transition 500 to 200. The
        // bad UUID clears tracking.
        view.method_71465("Rotation", 300);
        view.method_71465("TransitionTicks", 500);
        view.method_71469("TrackingTarget", "not-a-uuid");
        fixture.method_11014(new class_11368(nbt));
        // Missing offsets read as 0; other missing keys keep their value.
        assertEquals(List.of(270, 200, 0f, 180f), List.of(fixture.getRotation(), fixture.getTransitionTicks(),
                fixture.getTrackOffsetX(), fixture.getPan()));
        assertNull(fixture.getTrackingTarget());
        view.method_71465("Rotation", -90);
        view.method_71465("TransitionTicks", -5);
        fixture.method_11014(new class_11368(nbt));
        // Negative rotation and transition ticks both read as 0.
        assertEquals(List.of(0, 0), List.of(fixture.getRotation(), fixture.getTransitionTicks()));
        // The aim read is also where the next glide starts from, so moving one axis keeps the other.
        view.method_71464("Pan", 90f);
        view.method_71464("Tilt", -40f);
        view.method_71465("TransitionTicks", 8);
        fixture.method_11014(new class_11368(nbt));
        // The pan glides from the read 90 to 105 within ten ticks, and the tilt stays at the read
        // -40.
        fixture.setPan(105);
        Host.tick(10);
        assertEquals(List.of(105f, -40f), List.of(fixture.getPan(), fixture.getTilt()));

        command("/mh brightness 0.8");
        command("/mh master 50");
        // The initial data sent to clients carries brightness scaled by the master (0.8 × 0.5 =
        // 0.4), while the saved data keeps 0.8.
        assertEquals(0.4f, fixture.method_16887(new class_7225.class_7874() {}).get("Brightness"));
        assertEquals(0.8f, write(fixture).get("Brightness"));
    }
}
