/*
 * Checks what one client frame draws for a single spotlight: vertex counts per render layer, the
 * beam colour, and the beam's far end. The far end follows the head's pan, mount rotation and
 * inverted pan, stops where the beam meets a block, and is absent when the camera is too far away
 * or far behind. end() turns the far end into a two-decimal string, or "none" when no beam is
 * drawn.
 */
package net.eltator.stagefx.client.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Locale;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import net.eltator.stagefx.HostTest;
import net.minecraft.Host;

class BeamRenderTest extends HostTest {
    /**
     * The body alone is 264 vertices in the cutout layer; the string is left open so tests can
     * append the beam layer or close it.
     */
    private static final String FIXTURE = "0, 70, 2 {entity_cutout[stagefx:textures/block/moving-head.png]=264";

    /** The beam's far end in the one fixture's frame, or "none" without a beam. */
    private static String end() {
        Vector3f end = Host.frame().get(0).beamEnd();
        return end == null ? "none" : String.format(Locale.ROOT, "%.2f %.2f %.2f", end.x, end.y, end.z);
    }

    /** A fixture hanging at 0 70 2 (foot UP: it aims down, into the floor 6 blocks below). */
    private void hangFixture() {
        command("/mh create 0 70 2");
        command("/mh select 0 70 2");
    }

    @Test
    void frameDrawsTheFixtureAndItsBeamInItsColour() {
        hangFixture();
        command("/mh color 255 128 0");
        // Colour 255 128 0 shows as FF8000 after a B8 alpha byte, and the far end sits straight
        // below the block centre at x 0.50, z 2.50.
        assertEquals(FIXTURE + ", beam_translucent=384} beam colour #B8FF8000, far end (0.50, 63.38, 2.50)",
                Host.frame().get(0).toString());
        command("/mh target 0 50 12");
        assertEquals("0.33 63.58 5.71", end());
        // Hiding the core cone drops the beam layer from 384 to 288 vertices, while the body stays
        // at 264.
        command("/mh core");
        assertEquals(List.of(264, 288), List.copyOf(Host.frame().get(0).vertices().values()));
        command("/mh toggle");
        // Once toggled off, only the body layer is drawn and no beam end is reported.
        assertEquals(FIXTURE + "}", Host.frame().get(0).toString());
    }

    @Test
    void theBeamTurnsWithTheHeadAndIsCutWhereItTurnsIntoTheFloor() {
        // A spotlight on the north face of a truss at 0 64 4: foot SOUTH, its pan turns the beam about z.
        Host.hold(player, "stagefx:truss");
        Host.look(player, 0.5, 64, 4.5);
        Host.use(player);
        Host.look(player, 0.5, 64.5, 4);
        command("/mh create");
        command("/mh select 0 64 3");
        command("/mh rotate 0 60");
        assertEquals("0.50 63.53 2.94", end());
        command("/mh rotation 90");
        // At pan 90 the beam points along x: its end is 14.4 blocks out at x 14.90, while the y of
        // 64.50 marks the beam's level.
        assertEquals("14.90 64.50 -4.81", end());
        command("/mh invertPan");
        // Inverted pan mirrors the same 14.4 blocks to the other side of x 0.5, giving -13.90.
        assertEquals("-13.90 64.50 -4.81", end());
        command("/mh rotation 180");
        // At rotation 180 the beam points upward and ends at y 78.90 instead.
        assertEquals("0.50 78.90 -4.81", end());
    }

    @Test
    void theBeamIsDrawnWithinReachUnlessFarBehindTheCamera() {
        hangFixture();
        // From 108 blocks away the beam is not drawn, while from 93 blocks it is.
        Host.teleport(player, 0.5, 64, 110);
        Host.look(player, 0.5, 70, 2);
        assertEquals("none", end());
        Host.teleport(player, 0.5, 64, 95);
        Host.look(player, 0.5, 70, 2);
        assertEquals("0.50 63.38 2.50", end());
        Host.teleport(player, 0.5, 64, 40);
        // Facing away, 38 blocks in front of the fixture hides the beam, while only 10 blocks in
        // front still draws it.
        Host.look(player, 0.5, 64, 100);
        assertEquals("none", end());
        Host.teleport(player, 0.5, 64, 12);
        Host.look(player, 0.5, 64, 100);
        assertEquals("0.50 63.38 2.50", end());
    }
}
