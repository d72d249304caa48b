/*
 * Draws one moving-head spotlight from a precomputed render state. The arm is built from textured
 * boxes under a pose that is moved to the block centre, panned and turned for the mounting face.
 * The head is then drawn after an extra tilt and an offset along +Z. When the light is active and
 * passes the camera check, a lens disc and a fading translucent cone are added along that +Z axis.
 * The cone is shortened by stepping through the world along the direction from BeamMath until a
 * block passes the solidity test. The pose is pushed once at the start of render and popped on
 * every exit path, so each draw inherits all earlier transforms in order.
 */
package net.eltator.stagefx.client.renderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.eltator.stagefx.StageFXMod;
import net.eltator.stagefx.block.MovingHeadSpotlightBlock;
import net.eltator.stagefx.util.BeamMath;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders a moving-head spotlight:
 *
 * 1. The textured fixture: an arm that follows the pan and a head that is additionally tilted.
 * 2. A small lens disc on the head.
 * 3. A translucent beam cone (with an optional white core), cut off at the first solid block.
 *
 * Purely cosmetic.
 */
@Environment(EnvType.CLIENT)
public final class SpotlightBeamRenderer {

    /**
     * Angular slices used by the cone, its core and every disc; each slice is one quad, so a cone
     * with core and end cap emits 72 quads.
     */
    private static final int SEGMENTS = 24;

    /**
     * Radii in blocks are these scales times beamWidth: with beamWidth 1 the cone is 0.04 wide at
     * the lens and 0.55 at its far end, and the core keeps 22% of each, 0.0088 and 0.121.
     */
    private static final float NEAR_RADIUS_SCALE = 0.04f;
    private static final float FAR_RADIUS_SCALE = 0.55f;
    private static final float CORE_FRACTION = 0.22f;
    // Offsets from the block centre along the head's +Z axis, in blocks.
    private static final float LENS_OFFSET = 10f / 16f;
    private static final float HEAD_OFFSET = 4f / 16f;

    /**
     * Layer for all vertex-coloured translucent geometry here: the lens disc, the cone, its core
     * and its end cap.
     */
    public static final class_1921 BEAM_LAYER = class_12249.method_76003();

    /**
     * Corners in texture pixels on a 16-unit scale that texturedVertex divides by 16; a pair given
     * high-to-low, as in u0 > u1, mirrors the face.
     */
    private record Uv(float u0, float v0, float u1, float v1) {}
    /**
     * One Uv per box face, in the order renderTexturedBox reads them.
     */
    private record FixtureUvs(Uv north, Uv east, Uv south, Uv west, Uv up, Uv down) {}

    public static void render(SpotlightRenderState state, class_4587 poseStack, class_11659 render,
                              class_12075 camera) {
        // Java % keeps the sign, so 360 is added before the second modulo: pan 300 plus rotation
        // 90 is 390, inverted to -30, and normalised to 330.
        float pan = state.pan + state.rotation;
        if (state.invertPan) pan = 360.0f - pan;
        pan = ((pan % 360) + 360) % 360;
        float tilt = state.invertTilt ? -state.tilt : state.tilt;

        float r = state.red;
        float g = state.green;
        float b = state.blue;
        float brightness = state.brightness;
        float beamLength = state.beamLength;
        float beamWidth = state.beamWidth;
        boolean showCore = state.showCore;
        class_2350 foot = state.foot;

        // Pushed once here and popped at each of the three exits below; any new early return must
        // pop too or the caller's stack is left unbalanced.
        poseStack.method_22903();
        // Moves to the block centre so pan, mounting and tilt rotations all pivot there.
        poseStack.method_22904(0.5, 0.5, 0.5);
        // The pan axis depends on the mounting face, and this rotation is applied before the
        // per-face orientation below.
        poseStack.method_22907(MovingHeadSpotlightBlock.panAxis(foot).rotationDegrees(pan));
        // One extra fixed rotation for five faces; the remaining face falls to the default and
        // needs none.
        switch (foot) {
            case field_11036 -> poseStack.method_22907(class_7833.field_40714.rotationDegrees(90f));
            case field_11033 -> poseStack.method_22907(class_7833.field_40714.rotationDegrees(-90f));
            case field_11035 -> poseStack.method_22907(class_7833.field_40716.rotationDegrees(180f));
            case field_11034 -> poseStack.method_22907(class_7833.field_40716.rotationDegrees(-90f));
            case field_11039 -> poseStack.method_22907(class_7833.field_40716.rotationDegrees(90f));
            default -> {}
        }

        // The arm is drawn with the pan applied; the head gets the tilt on top of it.
        render.method_73483(poseStack, FIXTURE_LAYER, (entry, buf) -> {
            // Drawn before the tilt is pushed, so the arm follows only the pan; the state's light
            // value is passed to every vertex.
            renderArm(buf, entry.method_23761(), state.field_62676);
        });
        // From here on the tilt also applies to the head, the lens disc and the beam.
        poseStack.method_22907(MovingHeadSpotlightBlock.tiltAxis(foot).rotationDegrees(tilt));
        poseStack.method_46416(0, 0, HEAD_OFFSET);
        render.method_73483(poseStack, FIXTURE_LAYER, (entry, buf) -> {
            renderHead(buf, entry.method_23761(), state.field_62676);
        });

        // An inactive light still shows its fixture, with no lens glow and no beam.
        if (!state.active) {
            poseStack.method_22909();
            return;
        }

        if (!shouldRenderBeam(state, camera)) {
            poseStack.method_22909();
            return;
        }

        // At brightness 1 the lens centre is white at alpha 0.5 and its rim is the beam colour at
        // 0.25.
        float lensAlpha = brightness * 0.5f;
        render.method_73483(poseStack, BEAM_LAYER, (entry, buf) -> {
            Matrix4f posMat = entry.method_23761();
            // Placed at z = -0.376 in the head pose, which is 0.25 blocks out from the centre,
            // with radius 0.24.
            disc(buf, posMat, -0.376f, 0.24f,
                1f, 1f, 1f, lensAlpha,
                r, g, b, lensAlpha * 0.5f);
        });

        // The beam pose now starts 10/16 blocks from the block centre along the tilted +Z.
        poseStack.method_46416(0, 0, LENS_OFFSET - HEAD_OFFSET);

        // Cut the beam off at the first solid block along its direction, sampling every half block.
        float clippedBeamLength = beamLength;
        // Any exception during the world probe is dropped, leaving the beam at its full configured
        // length.
        try {
            class_310 mc = class_310.method_1551();
            // The probe runs only when a world is loaded and its method_8608 check passes.
            if (mc.field_1687 != null && mc.field_1687.method_8608()) {
                // The direction is rebuilt from the raw pan and tilt plus the inversion flags, not
                // read back from the pose.
                class_243 beamDirection = BeamMath.direction(
                        state.pan, state.tilt, foot, state.rotation,
                        state.invertPan, state.invertTilt);
                double bx = beamDirection.field_1352;
                double by = beamDirection.field_1351;
                double bz = beamDirection.field_1350;
                // Samples start from the block centre, so d counts from there rather than from the
                // lens.
                double ox = state.field_62673.method_10263() + 0.5;
                double oy = state.field_62673.method_10264() + 0.5;
                double oz = state.field_62673.method_10260() + 0.5;
                // Samples at d = 1, 1.5, 2 and so on while d ≤ beamLength; for beamLength 5 that
                // is nine samples, and below 1 there are none.
                for (double d = 1.0; d <= beamLength; d += 0.5) {
                    double wx = ox + bx * d;
                    double wy = oy + by * d;
                    double wz = oz + bz * d;
                    // Math.floor rather than a cast, so a coordinate of -0.3 maps to block -1
                    // instead of 0.
                    class_2338 bpos = new class_2338((int) Math.floor(wx), (int) Math.floor(wy), (int) Math.floor(wz));
                    class_2680 bs = mc.field_1687.method_8320(bpos);
                    // A sample counts only when the block is not air and its method_26216 check
                    // passes.
                    if (!bs.method_26215() && bs.method_26216()) {
                        // Stops half a block before the hit: a hit at d = 3.0 gives 2.5, and a hit
                        // at the first sample gives max(0.5, 0.5) = 0.5.
                        clippedBeamLength = (float) Math.max(0.5, d - 0.5);
                        break;
                    }
                }
            }
        } catch (Exception ignored) {}
        // Effectively final copy so the lambda below can capture it.
        float finalBeamLength = clippedBeamLength;

        render.method_73483(poseStack, BEAM_LAYER, (entry, buf) -> {
            Matrix4f posMat = entry.method_23761();
            renderCone(buf, posMat, r, g, b, brightness, finalBeamLength, beamWidth, showCore);
        });

        poseStack.method_22909();
    }

    /**
     * The beam is kept within a visibility distance of at least 96 blocks, or beamLength + 32 when
     * that is larger: beamLength 80 gives 112. Squared distances are compared so no square root is
     * needed for this test.
     */
    private static boolean shouldRenderBeam(SpotlightRenderState state, class_12075 camera) {
        // Skip beams that are far away, or (beyond 16 blocks) well behind the camera.
        class_243 fixture = class_243.method_24953(state.field_62673);
        // Vector from the camera position to the fixture's block centre.
        class_243 toFixture = fixture.method_1020(camera.field_63078);
        double distanceSquared = toFixture.method_1027();
        double beamVisibilityDistance = Math.max(96.0, state.beamLength + 32.0);
        if (distanceSquared > beamVisibilityDistance * beamVisibilityDistance) {
            return false;
        }
        // Near fixtures, closer than 16 blocks, always draw; the same holds when the camera's
        // field_63079 flag is false, which skips the direction test.
        if (distanceSquared < 16.0 * 16.0 || !camera.field_63079) {
            return true;
        }

        // Camera forward is -Z rotated by the camera orientation.
        Vector3f forward = new Vector3f(0.0f, 0.0f, -1.0f).rotate(camera.field_63081);
        // Dot product of forward with the offset, equal to distance × cos of the angle between
        // them.
        double alignment = forward.x * toFixture.field_1352 + forward.y * toFixture.field_1351 + forward.z * toFixture.field_1350;
        // Passes when cos > -0.35, so a fixture more than about 110.5° off the view direction is
        // culled.
        return alignment > -Math.sqrt(distanceSquared) * 0.35;
    }

    /**
     * Textured layer for the arm and head boxes.
     */
    private static final class_1921 FIXTURE_LAYER = class_12249.method_75982(
            StageFXMod.id("textures/block/moving-head.png"));

    /**
     * Each table lists north, east, south, west, up and down, matching the FixtureUvs field order.
     */
    private static final FixtureUvs ARM_LEFT_UVS = new FixtureUvs(
            new Uv(0.5f, 11.5f, 0, 11),
            new Uv(3, 8.5f, 3.5f, 10.25f),
            new Uv(1.25f, 11, 0.75f, 11.5f),
            new Uv(4.5f, 8.5f, 5, 10.25f),
            new Uv(3.75f, 8.5f, 4.25f, 10.25f),
            new Uv(8.5f, 2.25f, 9, 4));
    private static final FixtureUvs ARM_RIGHT_UVS = new FixtureUvs(
            new Uv(4.5f, 11, 4, 10.5f),
            new Uv(7.5f, 8.25f, 8, 10),
            new Uv(9.5f, 10.5f, 9, 11),
            new Uv(2.25f, 8.5f, 2.75f, 10.25f),
            new Uv(8.25f, 8.25f, 8.75f, 10),
            new Uv(2.25f, 5.5f, 2.75f, 7.25f));
    private static final FixtureUvs ARM_BRIDGE_UVS = new FixtureUvs(
            new Uv(6.75f, 9.25f, 5.25f, 8.75f),
            new Uv(10.75f, 0, 11.25f, 0.5f),
            new Uv(10.5f, 8.25f, 9, 8.75f),
            new Uv(10.75f, 6.5f, 11.25f, 7),
            new Uv(8.75f, 1.5f, 10.25f, 2),
            new Uv(8.75f, 0.75f, 10.25f, 1.25f));
    private static final FixtureUvs ARM_RIGHT_ANGLED_UVS = new FixtureUvs(
            new Uv(5.25f, 9.25f, 6.75f, 8.75f),
            new Uv(11.25f, 6.5f, 10.75f, 7),
            new Uv(9, 8.25f, 10.5f, 8.75f),
            new Uv(11.25f, 0, 10.75f, 0.5f),
            new Uv(10.25f, 1.5f, 8.75f, 2),
            new Uv(10.25f, 0.75f, 8.75f, 1.25f));
    private static final FixtureUvs HEAD_UVS = new FixtureUvs(
            new Uv(5.5f, 4.5f, 7.5f, 6.5f),
            new Uv(3.25f, 0, 6.25f, 2),
            new Uv(6.5f, 0, 8.5f, 2),
            new Uv(3.25f, 2.25f, 6.25f, 4.25f),
            new Uv(5.25f, 7.5f, 3.25f, 4.5f),
            new Uv(2, 5.5f, 0, 8.5f));
    /**
     * Full circle in radians, split into SEGMENTS slices by the cone and disc loops.
     */
    private static final double TWO_PI = 2 * Math.PI;

    /**
     * Box bounds are in pixels: two side posts, a rear bridge and two pieces angled by ±45°.
     */
    private static void renderArm(class_4588 buf, Matrix4f matrix, int light) {
        renderTexturedBox(buf, matrix, -5, -1, -3, -4, 1, 4, ARM_LEFT_UVS, light);
        renderTexturedBox(buf, matrix, 4, -1, -3, 5, 1, 4, ARM_RIGHT_UVS, light);
        renderTexturedBox(buf, matrix, -3, -1, -5, 3, 1, -4, ARM_BRIDGE_UVS, light);
        // A copy so the shared entry matrix stays unchanged; translate, rotate about Y, translate
        // back turns the box about the point (0.18, -0.0625, -0.408) blocks.
        Matrix4f rightAngledPose = new Matrix4f(matrix); rightAngledPose.translate(0.1799175f, -0.0625f, -0.40847063f); rightAngledPose.rotateY((float) Math.toRadians(-45)); rightAngledPose.translate(-0.1799175f, 0.0625f, 0.40847063f);
        renderTexturedBox(buf, rightAngledPose, 4.05025f, -1, -5.53553f, 6.87868f, 1, -4.53553f, ARM_RIGHT_ANGLED_UVS, light);
        // Mirror of the right piece: pivot x and angle are negated.
        Matrix4f leftAngledPose = new Matrix4f(matrix); leftAngledPose.translate(-0.1799175f, -0.0625f, -0.40847063f); leftAngledPose.rotateY((float) Math.toRadians(45)); leftAngledPose.translate(0.1799175f, 0.0625f, 0.40847063f);
        renderTexturedBox(buf, leftAngledPose, -6.87868f, -1, -5.53553f, -4.05025f, 1, -4.53553f, ARM_BRIDGE_UVS, light);
    }

    private static void renderHead(class_4588 buf, Matrix4f matrix, int light) {
        // Main head box plus the lens housing parts on its +Z side.
        float zOffset = -0.1f;
        renderTexturedBox(buf, matrix, -4, -4, -6+zOffset, 4, 4, 6+zOffset, HEAD_UVS, light);
        // Built on each call: a 7×7-pixel plate 1 pixel deep, then four 2-pixel-deep rim bars that
        // frame its edges.
        FixtureUvs lensPlate = new FixtureUvs(
            new Uv(5.5f, 6.75f, 7.25f, 8.5f),
            new Uv(1.5f, 9.5f, 1.75f, 11.25f),
            new Uv(6.5f, 2.25f, 8.25f, 4),
            new Uv(7, 8.75f, 7.25f, 10.5f),
            new Uv(12.25f, 0.75f, 10.5f, 1),
            new Uv(11, 4, 9.25f, 3.75f));
        renderTexturedBox(buf, matrix, -3.5f, -3.5f, 6+zOffset, 3.5f, 3.5f, 7+zOffset, lensPlate, light);
        FixtureUvs lensRimMinX = new FixtureUvs(
            new Uv(8, 10.25f, 8.25f, 11.5f),
            new Uv(0, 9.5f, 0.5f, 10.75f),
            new Uv(8.5f, 10.25f, 8.75f, 11.5f),
            new Uv(0.75f, 9.5f, 1.25f, 10.75f),
            new Uv(7.25f, 11.25f, 7, 10.75f),
            new Uv(3.75f, 11, 3.5f, 11.5f));
        renderTexturedBox(buf, matrix, -3.5f, -2.5f, 6+zOffset, -2.5f, 2.5f, 8+zOffset, lensRimMinX, light);
        FixtureUvs lensRimMaxX = new FixtureUvs(
            new Uv(6.5f, 9.5f, 6.75f, 10.75f),
            new Uv(9, 9, 9.5f, 10.25f),
            new Uv(7.5f, 10.25f, 7.75f, 11.5f),
            new Uv(9.25f, 2.25f, 9.75f, 3.5f),
            new Uv(5.25f, 8.25f, 5, 7.75f),
            new Uv(5, 10.5f, 4.75f, 11));
        renderTexturedBox(buf, matrix, 2.5f, -2.5f, 6+zOffset, 3.5f, 2.5f, 8+zOffset, lensRimMaxX, light);
        FixtureUvs lensRimMinY = new FixtureUvs(
            new Uv(10.5f, 1.25f, 12.25f, 1.5f),
            new Uv(2, 11, 2.5f, 11.25f),
            new Uv(10.5f, 1.75f, 12.25f, 2),
            new Uv(2.75f, 11, 3.25f, 11.25f),
            new Uv(9.5f, 5.5f, 7.75f, 5),
            new Uv(9.5f, 5.75f, 7.75f, 6.25f));
        renderTexturedBox(buf, matrix, -3.5f, -3.5f, 6+zOffset, 3.5f, -2.5f, 8+zOffset, lensRimMinY, light);
        FixtureUvs lensRimMaxY = new FixtureUvs(
            new Uv(2, 10.5f, 3.75f, 10.75f),
            new Uv(11, 4.75f, 11.5f, 5),
            new Uv(10.5f, 4.25f, 12.25f, 4.5f),
            new Uv(5.25f, 11, 5.75f, 11.25f),
            new Uv(1.75f, 9.25f, 0, 8.75f),
            new Uv(10.5f, 0, 8.75f, 0.5f));
        renderTexturedBox(buf, matrix, -3.5f, 2.5f, 6+zOffset, 3.5f, 3.5f, 8+zOffset, lensRimMaxY, light);
    }

    /**
     * Takes bounds in pixels and converts them to blocks.
     */
    private static void renderTexturedBox(class_4588 buf, Matrix4f matrix,
                                          float x0, float y0, float z0, float x1, float y1, float z1,
                                          FixtureUvs uvs, int light) {
        // Each face lists its corners counter-clockwise as seen from outside and gets a fixed axis
        // normal in local space. For the south face, seen from +Z, the order is bottom-left,
        // bottom-right, top-right, top-left.
        x0 /= 16f; y0 /= 16f; z0 /= 16f;
        x1 /= 16f; y1 /= 16f; z1 /= 16f;
        // south (+Z)
        face(buf, matrix, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, uvs.south,  0, 0,  1, light);
        face(buf, matrix, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, uvs.north,  0, 0, -1, light);
        face(buf, matrix, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, uvs.west, -1, 0,  0, light);
        face(buf, matrix, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, uvs.east,  1, 0,  0, light);
        face(buf, matrix, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, uvs.up,       0,  1, 0, light);
        face(buf, matrix, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, uvs.down,  0, -1, 0, light);
    }

    private static void face(class_4588 buf, Matrix4f m,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3,
                             Uv uv, float nx, float ny, float nz, int light) {
        // The corners map in order to (u0,v0), (u1,v0), (u1,v1), (u0,v1), so swapping a Uv pair
        // flips the face.
        texturedVertex(buf, m, x0, y0, z0, uv.u0, uv.v0, nx, ny, nz, light);
        texturedVertex(buf, m, x1, y1, z1, uv.u1, uv.v0, nx, ny, nz, light);
        texturedVertex(buf, m, x2, y2, z2, uv.u1, uv.v1, nx, ny, nz, light);
        texturedVertex(buf, m, x3, y3, z3, uv.u0, uv.v1, nx, ny, nz, light);
    }

    private static void texturedVertex(class_4588 buf, Matrix4f m,
                                       float x, float y, float z, float u, float v, float nx, float ny, float nz,
                                       int light) {
        // Opaque white, so the texture colour shows unchanged. UVs are divided by 16 into 0–1
        // texture space, so 12.25 pixels becomes about 0.77.
        buf.method_22918(m, x, y, z)
            .method_39415(0xFFFFFFFF)
            .method_22913(u / 16f, v / 16f)
            .method_22922(class_4608.field_21444)
            .method_60803(light)
            .method_22914(nx, ny, nz);
    }

    private static void renderBox(class_4588 buf, Matrix4f m,
                                  float x0, float y0, float z0, float x1, float y1, float z1,
                                  float r, float g, float b, float a) {
        int ri = toChannel(r), gi = toChannel(g), bi = toChannel(b), ai = toChannel(a);
        // front
        buf.method_22918(m, x0, y0, z1).method_1336(ri, gi, bi, ai);
        buf.method_22918(m, x1, y0, z1).method_1336(ri, gi, bi, ai);
        buf.method_22918(m, x1, y1, z1).method_1336(ri, gi, bi, ai);
        buf.method_22918(m, x0, y1, z1).method_1336(ri, gi, bi, ai);
        // back
        buf.method_22918(m, x1, y0, z0).method_1336(ri, gi, bi, ai);
        buf.method_22918(m, x0, y0, z0).method_1336(ri, gi, bi, ai);
        buf.method_22918(m, x0, y1, z0).method_1336(ri, gi, bi, ai);
        buf.method_22918(m, x1, y1, z0).method_1336(ri, gi, bi, ai);
        // left
        buf.method_22918(m, x0, y0, z0).method_1336(ri, gi, bi, ai);
        buf.method_22918(m, x0, y0, z1).method_1336(ri, gi, bi, ai);
        buf.method_22918(m, x0, y1, z1).method_1336(ri, gi, bi, ai);
        buf.method_22918(m, x0, y1, z0).method_1336(ri, gi, bi, ai);
        // right
        buf.method_22918(m, x1, y0, z1).method_1336(ri, gi, bi, ai);
        buf.method_22918(m, x1, y0, z0).method_1336(ri, gi, bi, ai);
        buf.method_22918(m, x1, y1, z0).method_1336(ri, gi, bi, ai);
        buf.method_22918(m, x1, y1, z1).method_1336(ri, gi, bi, ai);
        // top
        buf.method_22918(m, x0, y1, z1).method_1336(ri, gi, bi, ai);
        buf.method_22918(m, x1, y1, z1).method_1336(ri, gi, bi, ai);
        buf.method_22918(m, x1, y1, z0).method_1336(ri, gi, bi, ai);
        buf.method_22918(m, x0, y1, z0).method_1336(ri, gi, bi, ai);
        // bottom
        buf.method_22918(m, x0, y0, z0).method_1336(ri, gi, bi, ai);
        buf.method_22918(m, x1, y0, z0).method_1336(ri, gi, bi, ai);
        buf.method_22918(m, x1, y0, z1).method_1336(ri, gi, bi, ai);
        buf.method_22918(m, x0, y0, z1).method_1336(ri, gi, bi, ai);
    }

    private static void renderCone(class_4588 buf, Matrix4f posMat,
                                   float r, float g, float b, float brightness, float beamLength, float beamWidth, boolean showCore) {
        // Each slice joins the near ring at z = 0 to the far ring at z = beamLength; alpha goes
        // from alphaSrc to 0 between them, so the cone fades with distance.
        float nearRadius = NEAR_RADIUS_SCALE * beamWidth;
        float farRadius = FAR_RADIUS_SCALE * beamWidth;
        // At brightness 1 this is 0.72, which toChannel turns into 184.
        float alphaSrc = brightness * 0.72f;

        for (int i = 0; i < SEGMENTS; i++) {
            double a0 = TWO_PI * i / SEGMENTS;
            double a1 = TWO_PI * (i + 1) / SEGMENTS;
            float s0 = (float) Math.sin(a0), c0 = (float) Math.cos(a0);
            float s1 = (float) Math.sin(a1), c1 = (float) Math.cos(a1);
            quad(buf, posMat,
                s0 * nearRadius, c0 * nearRadius, 0,              r, g, b, alphaSrc,
                s1 * nearRadius, c1 * nearRadius, 0,              r, g, b, alphaSrc,
                s1 * farRadius,  c1 * farRadius,  beamLength,     r, g, b, 0f,
                s0 * farRadius,  c0 * farRadius,  beamLength,     r, g, b, 0f);
        }

        // The optional core runs white at the lens and fades into the beam colour at zero alpha at
        // the far end.
        if (showCore) {
            float nc = nearRadius * CORE_FRACTION;
            float fc = farRadius  * CORE_FRACTION;
            float coreAlpha = brightness * 0.55f;
            for (int i = 0; i < SEGMENTS; i++) {
                double a0 = TWO_PI * i / SEGMENTS;
                double a1 = TWO_PI * (i + 1) / SEGMENTS;
                float s0 = (float) Math.sin(a0), c0 = (float) Math.cos(a0);
                float s1 = (float) Math.sin(a1), c1 = (float) Math.cos(a1);
                quad(buf, posMat,
                    s0 * nc, c0 * nc, 0,              1f, 1f, 1f, coreAlpha,
                    s1 * nc, c1 * nc, 0,              1f, 1f, 1f, coreAlpha,
                    s1 * fc, c1 * fc, beamLength,     r,  g,  b,  0f,
                    s0 * fc, c0 * fc, beamLength,     r,  g,  b,  0f);
            }
        }

        // End cap at the cone's far radius: centre alpha is 0.72 × 0.18 ≈ 0.13 at brightness 1,
        // fading to 0 at the rim.
        disc(buf, posMat, beamLength, farRadius, r, g, b, alphaSrc * 0.18f, r, g, b, 0f);
    }

    /**
     * Each slice is a quad whose first and last vertices both sit at the centre, giving a triangle
     * in quad form. The disc lies flat at the given z in the current pose, and colours blend from
     * centre to edge.
     */
    private static void disc(class_4588 buf, Matrix4f posMat, float z, float radius,
                             float centerR, float centerG, float centerB, float centerA,
                             float edgeR, float edgeG, float edgeB, float edgeA) {
        for (int i = 0; i < SEGMENTS; i++) {
            double a0 = TWO_PI * i / SEGMENTS;
            double a1 = TWO_PI * (i + 1) / SEGMENTS;
            float s0 = (float) Math.sin(a0), c0 = (float) Math.cos(a0);
            float s1 = (float) Math.sin(a1), c1 = (float) Math.cos(a1);
            quad(buf, posMat,
                0,     0,     z,        centerR, centerG, centerB, centerA,
                s0 * radius, c0 * radius, z, edgeR,    edgeG,    edgeB,    edgeA,
                s1 * radius, c1 * radius, z, edgeR,    edgeG,    edgeB,    edgeA,
                0,     0,     z,        centerR, centerG, centerB, centerA);
        }
    }

    /**
     * Emits four position-plus-colour vertices with no UV, light or normal, as used for the beam
     * layer.
     */
    private static void quad(class_4588 buf, Matrix4f m,
                             float x0, float y0, float z0, float r0, float g0, float b0, float a0,
                             float x1, float y1, float z1, float r1, float g1, float b1, float a1,
                             float x2, float y2, float z2, float r2, float g2, float b2, float a2,
                             float x3, float y3, float z3, float r3, float g3, float b3, float a3) {
        buf.method_22918(m, x0, y0, z0).method_1336(toChannel(r0), toChannel(g0), toChannel(b0), toChannel(a0));
        buf.method_22918(m, x1, y1, z1).method_1336(toChannel(r1), toChannel(g1), toChannel(b1), toChannel(a1));
        buf.method_22918(m, x2, y2, z2).method_1336(toChannel(r2), toChannel(g2), toChannel(b2), toChannel(a2));
        buf.method_22918(m, x3, y3, z3).method_1336(toChannel(r3), toChannel(g3), toChannel(b3), toChannel(a3));
    }

    /**
     * Clamps to [0, 1], scales to 255 and rounds half up: 0.5 gives 128, -0.2 gives 0, and 1.3
     * gives 255.
     */
    private static int toChannel(float f) {
        return (int) (Math.max(0, Math.min(1, f)) * 255 + 0.5f);
    }

    /**
     * Private, so the class is used only through its static members.
     */
    private SpotlightBeamRenderer() {}
}
