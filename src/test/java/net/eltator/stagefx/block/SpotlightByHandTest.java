/*
 * Plays a player through Host calls (hold, look, use, attack, sneak, click) to place spotlights
 * and trusses, switch beams, turn fixtures with the wrench and work the control screen. It checks
 * block states, the fixture registry, the client copies and the action bar messages. Each test
 * starts from placeOnFloor, which leaves the player looking at the fixture at (0, 64, 2) with no
 * pending messages.
 */
package net.eltator.stagefx.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.eltator.stagefx.HostTest;
import net.eltator.stagefx.blockentity.FixtureRegistry;
import net.eltator.stagefx.blockentity.MovingHeadSpotlightBlockEntity;
import net.eltator.stagefx.client.screen.SpotlightControlScreen;
import net.minecraft.Host;
import net.minecraft.class_1269;
import net.minecraft.class_310;
import net.minecraft.class_3222;

/** Jobs 2–5: a spotlight placed, switched and set up by hand. */
class SpotlightByHandTest extends HostTest {

    /** From spawn, uses the spotlight item on the top of the floor at (0, 63, 2); then looks at the new fixture. */
    private void placeOnFloor() {
        Host.hold(player, "stagefx:moving_head_spotlight");
        // The fixture lands in the cell above the clicked top face.
        Host.look(player, 0.5, 63, 3.5);
        Host.use(player);
        // Aims at the fixture's centre, so later use and attack calls hit it.
        Host.look(player, 0.5, 64.5, 2.5);
        // Clears pending messages, so later drain calls see only what the test causes.
        Host.drain();
    }

    @Test
    void placingByHandPutsTheFootAgainstTheClickedFace() {
        placeOnFloor();
        // The clicked face was the top, so the foot points down.
        assertEquals("stagefx:moving_head_spotlight[foot=down]", Host.block(0, 64, 2));
        assertTrue(FixtureRegistry.get(Host.server().overworld()).contains(fixture(0, 64, 2)));
        assertNotNull(clientFixture(0, 64, 2));

        // A wall: the west face of a truss at (2, 64, 0) takes a fixture whose foot points back east.
        Host.hold(player, "stagefx:truss");
        // The truss goes to (2, 64, 0). Aiming at x = 2 hits its west face, so the spotlight goes
        // into (1, 64, 0).
        Host.look(player, 3.5, 63, 0.5);
        Host.use(player);
        Host.hold(player, "stagefx:moving_head_spotlight");
        Host.look(player, 2, 64.5, 0.5);
        Host.use(player);
        assertEquals("stagefx:truss", Host.block(2, 64, 0));
        assertEquals("stagefx:moving_head_spotlight[foot=east]", Host.block(1, 64, 0));

        // The cell above the floor fixture holds a beam light: sneaking past the fixture, the item places nothing.
        Host.tick(4);
        Host.teleport(player, 0.5, 66, 2.5);
        Host.look(player, 0.5, 64.5, 2.5);
        Host.sneak(player, true);
        // The use returns class_1269.field_5811, and the light cell is left as it was.
        assertEquals(class_1269.field_5811, Host.use(player));
        assertEquals("minecraft:light[level=12]", Host.block(0, 65, 2));
    }

    @Test
    void anEmptyHandSwitchesTheBeamAndTheClientFollows() {
        placeOnFloor();
        Host.hold(player, "empty");
        // Each empty-hand use flips the beam on server and client, and each flip sends one action
        // bar line.
        Host.use(player);
        assertFalse(fixture(0, 64, 2).isActive());
        assertFalse(clientFixture(0, 64, 2).isActive());
        Host.use(player);
        assertTrue(clientFixture(0, 64, 2).isActive());
        assertEquals(List.of("[action bar Player] [StageFX] Beam: OFF", "[action bar Player] [StageFX] Beam: ON"), Host.drain());

        Host.hold(player, "stagefx:lighting_wrench");
        // A wrench use turns the foot instead of switching the beam; from down, the first step is
        // north.
        Host.use(player);
        assertTrue(fixture(0, 64, 2).isActive());
        assertEquals(List.of("[action bar Player] [StageFX] Foot → NORTH"), Host.drain());
    }

    @Test
    void theWrenchTurnsFootAndRotationAndOpensTheScreenWhereAnEmptyHandBreaks() {
        placeOnFloor();
        command("/mh select 0 64 2");
        command("/mh color 255 0 0");
        MovingHeadSpotlightBlockEntity placed = fixture(0, 64, 2);
        Host.tick(4);
        assertEquals("minecraft:light[level=12]", Host.block(0, 65, 2));
        Host.hold(player, "stagefx:lighting_wrench");
        Host.drain();
        List<String> feet = new ArrayList<>();
        // Six uses run north, east, south, west, up and back to down. The second drained message
        // is therefore EAST.
        for (int i = 0; i < 6; i++) {
            Host.use(player);
            feet.add(Host.block(0, 64, 2).replace("stagefx:moving_head_spotlight", ""));
        }
        assertEquals(List.of("[foot=north]", "[foot=east]", "[foot=south]", "[foot=west]", "[foot=up]", "[foot=down]"), feet);
        assertEquals("[action bar Player] [StageFX] Foot → EAST", Host.drain().get(1));
        // Turning the foot clears the light above. The block entity is the same instance and keeps
        // its red colour.
        assertEquals("minecraft:air", Host.block(0, 65, 2));
        assertSame(placed, fixture(0, 64, 2));
        assertEquals(0f, placed.getGreen());

        Host.sneak(player, true);
        // Sneaking wrench uses step the rotation by 90°, and the fourth wraps to 0°.
        for (int i = 0; i < 4; i++) Host.use(player);
        assertEquals(List.of("[action bar Player] [StageFX] Rotation → 90°", "[action bar Player] [StageFX] Rotation → 180°",
                "[action bar Player] [StageFX] Rotation → 270°", "[action bar Player] [StageFX] Rotation → 0°"), Host.drain());
        Host.sneak(player, false);

        // A wrench attack opens the control screen instead of breaking the fixture.
        assertEquals(class_1269.field_5812, Host.attack(player));
        assertInstanceOf(SpotlightControlScreen.class, class_310.method_1551().currentScreen());
        assertSame(placed, fixture(0, 64, 2));
        Host.close();

        // A player with no client never gets the screen; the wrench still can't break the fixture.
        class_3222 guest = Host.join("Guest", 0);
        Host.look(guest, 0.5, 64.5, 2.5);
        Host.hold(guest, "stagefx:lighting_wrench");
        assertEquals(class_1269.field_5811, Host.attack(guest));
        assertSame(placed, fixture(0, 64, 2));

        // Ticks restore the light. An empty-hand attack then removes the fixture and its light and
        // drops it from the registry.
        Host.tick(4);
        assertEquals("minecraft:light[level=12]", Host.block(0, 65, 2));
        Host.hold(player, "empty");
        assertEquals(class_1269.field_5812, Host.attack(player));
        assertEquals("minecraft:air", Host.block(0, 64, 2));
        assertEquals("minecraft:air", Host.block(0, 65, 2));
        assertFalse(FixtureRegistry.get(Host.server().overworld()).contains(placed));
    }

    @Test
    void theControlScreenStepsTheFixtureOnTheServerOnlyFromNearby() {
        placeOnFloor();
        Host.hold(player, "stagefx:lighting_wrench");
        Host.attack(player);
        List<String> drawn = Host.screen();
        // The screen lists its buttons first and its title last.
        assertEquals("Moving Head Control", drawn.get(drawn.size() - 1));
        assertEquals(List.of("[- Pan]", "[+ Pan]", "[- Tilt]", "[+ Tilt]", "[- Brightness]", "[+ Brightness]",
                "[- Beam length]", "[+ Beam length]", "[Toggle beam]", "[Toggle core]", "[Done]"), drawn.subList(0, 11));
        // After eight ticks the status shows pan 180 → 195 (+15), tilt 0 → -10, brightness 90%,
        // beam length 18 and the core off.
        for (String button : List.of("+ Pan", "- Tilt", "- Brightness", "+ Beam length", "Toggle core")) {
            assertTrue(Host.click(button));
        }
        Host.tick(8);
        String status = String.join("", command("/mh status"));
        assertTrue(status.contains("Pan:        195.0°") && status.contains("Tilt:       -10.0°")
                && status.contains("Brightness: 90%") && status.contains("length=18.0") && status.contains("Core:       OFF"), status);
        assertTrue(Host.click("Toggle beam"));
        MovingHeadSpotlightBlockEntity spot = fixture(0, 64, 2);
        assertFalse(spot.isActive());

        // From 20 blocks away, clicks no longer change the fixture: pan stays 195 and the beam
        // stays off. The screen's last line turns into a warning, and Done still closes it.
        Host.teleport(player, 20.5, 64, 20.5);
        Host.click("+ Pan");
        Host.click("Toggle beam");
        Host.tick(8);
        assertEquals(195f, spot.getPan());
        assertFalse(spot.isActive());
        drawn = Host.screen();
        assertEquals("Move closer to control this fixture", drawn.get(drawn.size() - 1));
        assertTrue(Host.click("Done"));
        assertNull(class_310.method_1551().currentScreen());
    }
}
