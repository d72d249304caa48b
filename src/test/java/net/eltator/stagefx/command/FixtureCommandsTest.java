/*
 * Runs /mh fixture commands on spotlights placed in the test world, then checks the chat replies,
 * the status text and the values held by the block entities. A command acts on the sender's
 * selection when it has any entries and otherwise on the spotlight being looked at. The tests
 * cover value ranges, broken fixtures, aiming at points and players, and tracking. commands() runs
 * several lines and returns all their replies in one list. assertAim compares pan, tilt and beam
 * length within 0.01.
 */
package net.eltator.stagefx.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import net.eltator.stagefx.HostTest;
import net.eltator.stagefx.blockentity.MovingHeadSpotlightBlockEntity;
import net.minecraft.Host;
import net.minecraft.class_3222;

class FixtureCommandsTest extends HostTest {

    private List<String> commands(String... lines) {
        // flatMap keeps each command's reply lines in command order, so a single assertEquals can
        // check a whole run.
        return Stream.of(lines).flatMap(line -> command("/mh " + line).stream()).toList();
    }

    private static void assertAim(MovingHeadSpotlightBlockEntity fixture, double pan, double tilt, double length) {
        assertEquals(pan, fixture.getPan(), 0.01);
        assertEquals(tilt, fixture.getTilt(), 0.01);
        assertEquals(length, fixture.getBeamLength(), 0.01);
    }

    @Test
    void fixtureCommandsOnTheSelectionOrTheLookedAtOne() {
        commands("create 0 64 3", "create 2 64 3", "select 0 64 3", "select 2 64 3");
        // Both fixtures are selected, so every summary counts 2.
        assertEquals(List.of("Pan 90.0° tilt 45.0° applied to 2 spotlight(s)", "Colour 255,128,0 applied to 2 spotlight(s)",
                "Brightness 50% applied to 2 spotlight(s)", "Beam l=20.0 w=2.0 applied to 2 spotlight(s)",
                "Toggled 2 spotlight(s) — now OFF", "Core cone HIDDEN on 2 spotlight(s)",
                "Rotation 270° applied to 2 spotlight(s)", "Invert pan ON on 2 spotlight(s)", "Invert tilt ON on 2 spotlight(s)"),
                commands("rotate 90 45", "color 255 128 0", "brightness 0.5", "beam 20 2", "toggle", "core", "rotation 270",
                        "invertPan", "invertTilt"));
        // Template for one status box; "%%" keeps a literal percent sign through formatted, and
        // the bottom rule is 40 wide.
        String status = "╔═ Moving Head Spotlight " + "═".repeat(15) + "\n║ Pos:        %s\n║ Foot:       UP\n"
                + "║ State:      OFF\n║ Core:       OFF\n║ Tracking:   manual\n║ Pan:        90.0°\n║ Tilt:       45.0°\n"
                + "║ RGB:        255 / 128 / 0\n║ Brightness: 50%%\n║ Beam:       length=20.0  width=2.0\n╚" + "═".repeat(40);
        // Status prints one box per selected fixture, in selection order.
        assertEquals(List.of(status.formatted("0, 64, 3"), status.formatted("2, 64, 3")), command("/mh status"));
        assertEquals(270, fixture(2, 64, 3).getRotation());
        assertTrue(fixture(2, 64, 3).isInvertPan() && fixture(2, 64, 3).isInvertTilt());

        command("/mh deselect all");
        // With the selection cleared, only the looked-at fixture at 2 64 3 changes, which the two
        // blue checks confirm.
        Host.look(player, 2.5, 64.5, 3.5);
        assertEquals(List.of("Colour 0,0,255 applied to 1 spotlight(s)"), command("/mh color 0 0 255"));
        assertEquals(1f, fixture(2, 64, 3).getBlue());
        assertEquals(0f, fixture(0, 64, 3).getBlue());
    }

    @Test
    void rangesMixedSummariesAndMissingOrNoFixture() {
        commands("create 0 64 3", "create 2 64 3", "select 0 64 3", "select 2 64 3");
        // Each range error comes from the argument's bound: colour at most 255, brightness at most
        // 1.0, rotation at most 270, beam length at least 1.0.
        assertEquals(List.of("[error] Integer must not be more than 255, found 300", "[error] Float must not be more than 1.0, found 1.5",
                "[error] Integer must not be more than 270, found 300", "[error] Float must not be less than 1.0, found 0.5"),
                commands("color 300 0 0", "brightness 1.5", "rotation 300", "beam 0.5 1"));
        // rotate with the pan alone levels the head and ends tracking.
        commands("rotate 10 30", "track Player");
        assertEquals(List.of("Pan 20.0° tilt 0.0° applied to 2 spotlight(s)"), command("/mh rotate 20"));
        assertEquals(0f, fixture(0, 64, 3).getTilt());
        assertNull(fixture(0, 64, 3).getTrackingTarget());

        Host.look(player, 0.5, 64.5, 3.5);
        // Using the block by hand turns 0 64 3 off while 2 64 3 stays on.
        Host.use(player);
        // One was off, one on: both flip, and the summary says ON as one is on.
        assertEquals(List.of("Toggled 2 spotlight(s) — now ON"), command("/mh toggle"));
        assertFalse(fixture(2, 64, 3).isActive());
        // Breaking 0 64 3 leaves one live fixture, so core reports 1.
        Host.attack(player);
        assertEquals(List.of("Core cone HIDDEN on 1 spotlight(s)"), command("/mh core"));
        Host.look(player, 2.5, 64.5, 3.5);
        Host.attack(player);
        // With both fixtures broken, the command fails instead of reporting 0.
        assertEquals(List.of("[error] None of the selected spotlights exist anymore."), command("/mh invertPan"));

        command("/mh deselect all");
        // With no selection, a looked-at block that is not a spotlight is refused; looking up at
        // the sky hits no block and gets a different error.
        assertEquals(List.of("[error] That block is not a Moving Head Spotlight. Look at the spotlight block itself."),
                command("/mh status"));
        Host.look(player, 0.5, 90, 0.5);
        assertEquals(List.of("[error] Look directly at a Moving Head Spotlight block."), command("/mh toggle"));
    }

    @Test
    void targetTrackAndUntrack() {
        commands("create 0 70 3", "create 4 70 3");
        console("mh select all");
        MovingHeadSpotlightBlockEntity a = fixture(0, 70, 3), b = fixture(4, 70, 3);
        assertEquals(List.of("Aimed at (0.5, 64.5, 8.5) — applied to 2 spotlight(s)"), console("mh target 0.5 64.5 8.5"));
        assertAim(a, 180, 39.806, 8.810);
        // Worked example: a is 5 blocks off in z and 6 above the target, so its tilt is atan(5/6)
        // = 39.806°. b is also 4 blocks off in x, so its horizontal distance is √41 ≈ 6.40, giving
        // a tilt of atan(6.40/6) = 46.862° and a pan of 180 − atan(4/5) = 141.340.
        assertAim(b, 141.340, 46.862, 9.775);

        class_3222 bob = Host.join("Bob", 0);
        assertEquals(List.of("Aimed at entity Bob — applied to 2 spotlight(s)"), console("mh target Bob"));
        assertAim(a, 0, 31.581, 6.728);
        assertEquals(List.of("Tracking Bob offset 0.0,1.0,0.0 — applied to 2 spotlight(s)"), console("mh track Bob 0 1 0"));
        Host.teleport(bob, 4.5, 64, 8.5);
        // One tick is enough for tracking to re-aim both heads at Bob's new position.
        Host.tick(1);
        assertAim(a, 218.660, 58.786, 8.487);
        assertAim(b, 180, 52.189, 7.329);
        // The client's copy of b already holds the tracked pan.
        assertEquals(180f, clientFixture(4, 70, 3).getPan(), 0.01);

        Host.leave(bob);
        // When the tracked player leaves, tracking ends, so untrack then counts 0.
        Host.tick(1);
        assertNull(a.getTrackingTarget());
        assertEquals(List.of("Stopped tracking on 0 spotlight(s)"), console("mh untrack"));
        console("mh deselect all");
        console("mh select 0 70 3");
        console("mh track Player");
        console("mh select all");
        // Only the one fixture that was tracking is counted, even though both are selected.
        assertEquals(List.of("Stopped tracking on 1 spotlight(s)"), console("mh untrack"));
    }

    @Test
    void aimingRules() {
        command("/mh create 0 70 3");
        command("/mh select 0 70 3");
        MovingHeadSpotlightBlockEntity a = fixture(0, 70, 3);
        // Straight along the beam (down, for foot UP) keeps the pan; a far target caps the length at 64.
        command("/mh rotate 45");
        command("/mh target 0.5 60.5 3.5");
        assertAim(a, 45, 0, 11);
        command("/mh target 0.5 64 90");
        assertEquals(64f, a.getBeamLength());
        // Behind the mount gives at most 90° tilt.
        command("/mh target 0.5 75.5 8.5");
        assertAim(a, 180, 90, 8.071);

        // With the mount turned 90°, the stored pan is 90° less and the beam still reaches the target.
        command("/mh rotation 90");
        command("/mh target 0.5 64.5 8.5");
        assertAim(a, 90, 39.806, 8.810);
        Host.tick(4);
        // After a few ticks, level-12 light blocks sit on cells along the beam's path toward the
        // target.
        assertEquals(List.of("minecraft:light[level=12]", "minecraft:light[level=12]", "minecraft:light[level=12]"),
                List.of(Host.block(0, 69, 4), Host.block(0, 67, 6), Host.block(0, 65, 7)));
        // Inverted as well, the mirrored pan still lands the beam on the same cells.
        command("/mh invertPan");
        command("/mh target 0.5 64.5 8.5");
        assertAim(a, 90, 39.806, 8.810);
        // Inverted pan is turned back off before the tracking check.
        command("/mh invertPan");

        // target ends tracking: moving the player no longer moves the beam.
        command("/mh track Player");
        command("/mh target 0.5 64.5 8.5");
        Host.teleport(player, 9, 64, 9);
        Host.tick(1);
        assertNull(a.getTrackingTarget());
        assertEquals(90f, a.getPan(), 0.01);
    }
}
