/*
 * Holds the full state of one moving-head spotlight, including pan and tilt with their targets,
 * colour, brightness, beam size, mounting rotation, inversion flags and an optional entity to
 * follow, and advances it in serverTick. Pan and tilt setters start a timed transition that
 * serverTick interpolates, while a tracking target makes serverTick re-aim the fixture at the
 * entity through aimAt. Every fourth tick while active it places vanilla light blocks along the
 * computed beam path and remembers them so they can be removed later. State is saved and loaded
 * through the view methods and pushed to nearby players as a SpotlightUpdatePacket.
 * FixtureRegistry records which fixtures exist, and TrackingRegistry records which ones have a
 * transition or a target.
 */
package net.eltator.stagefx.blockentity;

import java.util.ArrayList;
import java.util.UUID;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.eltator.stagefx.block.MovingHeadSpotlightBlock;
import net.eltator.stagefx.network.SpotlightUpdatePacket;
import net.eltator.stagefx.util.MasterIntensity;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_6089;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

/**
 * Stores the state of a single moving-head spotlight and animates pan/tilt
 * changes on the server.
 *
 * <p>The beam direction is the combination of the mounting "foot" (NORTH,
 * EAST, DOWN, etc.), a pan angle and a tilt angle.</p>
 */
public class MovingHeadSpotlightBlockEntity extends class_2586 {

    /**
     * Current pan in degrees; the pan setters and normalizePan keep it in [0, 360), and targetPan
     * is the angle where a running transition ends.
     */
    private float pan = 180f; // horizontal, degrees
    private float targetPan = 180f;
    private float tilt = 0f; // vertical, degrees
    private float targetTilt = 0f;
    /**
     * Length of a new pan/tilt transition in ticks, clamped to 0-200; remainingTransitionTicks
     * counts down the transition in progress.
     */
    private int transitionTicks = 8;
    private int remainingTransitionTicks = 0;

    // Beam colour as RGB floats 0.0-1.0. Warm white default.
    private float red = 1.0f;
    private float green = 0.96f;
    private float blue = 0.85f;

    private float brightness = 1.0f; // 0.0-1.0
    /**
     * setBeamLength limits this to 1-64 blocks, and light placement uses at most 48 of it.
     */
    private float beamLength = 16.0f; // blocks
    /**
     * setBeamWidth limits this to 0.1-8.
     */
    private float beamWidth = 1.0f;

    private boolean active = true;

    // Whether to render the bright core inside the beam.
    private boolean showCore = true;

    private int rotation = 0; // clamped to 0-270 when loaded

    /**
     * These flags mirror the pan (360 minus the angle) and negate the tilt, both when computing
     * the beam path and when aiming.
     */
    private boolean invertPan = false;
    private boolean invertTilt = false;

    /**
     * The entity the beam follows. While it is set, serverTick skips transitions and aims at the
     * entity's coordinates plus the track offsets.
     */
    @Nullable
    private UUID trackingTarget = null;
    private float trackOffsetX = 0f;
    private float trackOffsetY = 0f;
    private float trackOffsetZ = 0f;

    // Placed light blocks that visually shine the beam (server-side).
    // Saved with the fixture, so the first update after a load removes them; clients never use them.
    private final ArrayList<class_2338> beamLightPositions = new ArrayList<>();
    /**
     * Counts ticks up to 4 between beam-light refreshes; it only advances while the fixture is
     * active.
     */
    private int beamLightTickCounter = 0;

    public MovingHeadSpotlightBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.MOVING_HEAD_SPOTLIGHT, pos, state);
    }

    /**
     * Adds the fixture to FixtureRegistry once it is attached to a server world; client worlds are
     * skipped.
     */
    @Override
    public void method_31662(class_1937 world) { // setWorld
        super.method_31662(world);
        if (world instanceof class_3218 serverWorld) {
            FixtureRegistry.add(serverWorld, this);
        }
    }

    @Override
    public void method_11012() { // markRemoved
        if (field_11863 instanceof class_3218 serverWorld) {
            FixtureRegistry.remove(serverWorld, this);
        }
        super.method_11012();
    }

    // -----------------------------------------------------------------------
    // NBT persistence + client sync
    // -----------------------------------------------------------------------

    @Override
    protected void method_11014(class_11368 view) {
        super.method_11014(view);

        // Loaded angles become both current and target, so a stored transition target is not
        // restored; a missing key keeps the field's current value.
        this.pan = view.method_71423("Pan", this.pan);
        this.tilt = view.method_71423("Tilt", this.tilt);
        this.targetPan = this.pan;
        this.targetTilt = this.tilt;
        this.red = view.method_71423("Red", this.red);
        this.green = view.method_71423("Green", this.green);
        this.blue = view.method_71423("Blue", this.blue);
        this.brightness = view.method_71423("Brightness", this.brightness);
        this.beamLength = view.method_71423("BeamLength", this.beamLength);
        this.beamWidth = view.method_71423("BeamWidth", this.beamWidth);
        this.active = view.method_71433("Active", this.active);
        this.showCore = view.method_71433("ShowCore", this.showCore);
        // Rotation is clamped on load, e.g. a stored 400 becomes 270 and -90 becomes 0.
        this.rotation = class_3532.method_15340(view.method_71424("Rotation", this.rotation), 0, 270);
        this.invertPan = view.method_71433("InvertPan", this.invertPan);
        this.invertTilt = view.method_71433("InvertTilt", this.invertTilt);
        // An empty or malformed value means no tracking target.
        String trackStr = view.method_71428("TrackingTarget", "");
        if (trackStr.isEmpty()) {
            this.trackingTarget = null;
        } else {
            try {
                this.trackingTarget = UUID.fromString(trackStr);
            } catch (IllegalArgumentException e) {
                this.trackingTarget = null;
            }
        }
        // Unlike the other keys, absent offsets default to 0 rather than to the field's current
        // value.
        this.trackOffsetX = view.method_71423("TrackOffsetX", 0f);
        this.trackOffsetY = view.method_71423("TrackOffsetY", 0f);
        this.trackOffsetZ = view.method_71423("TrackOffsetZ", 0f);
        // Clamped to 0-200, the same range that setTransitionTicks enforces.
        this.transitionTicks = class_3532.method_15340(
                view.method_71424("TransitionTicks", this.transitionTicks), 0, 200);
        // BeamLights holds packed block positions separated by commas. Splitting an empty string
        // yields a single empty piece, which the isEmpty check skips.
        this.beamLightPositions.clear();
        for (String light : view.method_71428("BeamLights", "").split(",")) {
            if (!light.isEmpty()) this.beamLightPositions.add(class_2338.method_10092(Long.parseLong(light)));
        }
    }

    @Override
    protected void method_11007(class_11372 view) {
        super.method_11007(view);

        // Writes the same keys the load path reads. Only the current pan and tilt are stored, not
        // the targets or the remaining ticks.
        view.method_71464("Pan", this.pan);
        view.method_71464("Tilt", this.tilt);
        view.method_71464("Red", this.red);
        view.method_71464("Green", this.green);
        view.method_71464("Blue", this.blue);
        view.method_71464("Brightness", this.brightness);
        view.method_71464("BeamLength", this.beamLength);
        view.method_71464("BeamWidth", this.beamWidth);
        view.method_71472("Active", this.active);
        view.method_71472("ShowCore", this.showCore);
        view.method_71465("Rotation", this.rotation);
        view.method_71472("InvertPan", this.invertPan);
        view.method_71472("InvertTilt", this.invertTilt);
        // A null target is written as an empty string, and the load path turns that back into
        // null.
        view.method_71469("TrackingTarget", this.trackingTarget == null ? "" : this.trackingTarget.toString());
        view.method_71464("TrackOffsetX", this.trackOffsetX);
        view.method_71464("TrackOffsetY", this.trackOffsetY);
        view.method_71464("TrackOffsetZ", this.trackOffsetZ);
        view.method_71465("TransitionTicks", this.transitionTicks);
        // Each light position is packed to a long with method_10063, and the values are joined
        // with commas; two lights give two numbers with one comma between them.
        view.method_71469("BeamLights", this.beamLightPositions.stream()
                .map(light -> Long.toString(light.method_10063())).collect(Collectors.joining(",")));
    }

    /**
     * Include the master-intensity-adjusted brightness in the initial chunk-load
     * update.
     */
    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        // The base sends nothing, so the data is the full saved form (createNbt).
        class_2487 nbt = this.method_38244(registries);
        // Replaces the raw stored brightness with the master-intensity result, so clients get the
        // effective value on chunk load while the saved value stays raw.
        nbt.method_10548("Brightness", MasterIntensity.apply(this.brightness));
        return nbt;
    }

    /**
     * Vanilla block-entity update packet, used for the initial sync to clients.
     * Ongoing state changes are sent via {@link #syncToClients()} or
     * {@link #syncFast()}.
     */
    @Nullable
    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this); // toBlockEntityUpdatePacket
    }

    /**
     * Server-side: marks the block entity dirty and sends its state to nearby
     * players via Fabric networking.
     */
    public void syncToClients() {
        // Marking the block entity dirty makes the new state part of the next chunk save, and
        // sendClientUpdate pushes it to players right away.
        this.method_5431(); // markDirty
        sendClientUpdate();
    }

    /**
     * Send a client update without marking the block entity dirty.
     */
    private void syncTrackingToClients() {
        sendClientUpdate();
    }

    /**
     * Fast client-only sync: sends the Fabric networking packet to nearby
     * players without marking the block entity dirty.
     */
    public void syncFast() {
        sendClientUpdate();
    }

    private void sendClientUpdate() {
        // Only a server world sends anything; method_8608 is the client-side check, and a fixture
        // with no world does nothing.
        if (field_11863 == null || field_11863.method_8608()) return;
        if (!(field_11863 instanceof class_3218 serverWorld)) return;
        // One packet is built from the current state and reused for every recipient.
        SpotlightUpdatePacket pkt = SpotlightUpdatePacket.of(this);
        for (class_3222 player : serverWorld.method_18456()) {
            // 65536 is 256 squared, so only players within 256 blocks of the block centre receive
            // the update.
            if (player.method_5649(field_11867.method_10263() + 0.5, field_11867.method_10264() + 0.5, field_11867.method_10260() + 0.5) <= 65536.0) {
                ServerPlayNetworking.send(player, pkt);
            }
        }
    }

    // -----------------------------------------------------------------------
    // Accessors
    // -----------------------------------------------------------------------

    public float getPan() {
        return this.pan;
    }

    public float getTilt() {
        return this.tilt;
    }

    public float getTargetPan() {
        return this.targetPan;
    }

    public float getTargetTilt() {
        return this.targetTilt;
    }

    public float getRed() {
        return this.red;
    }

    public float getGreen() {
        return this.green;
    }

    public float getBlue() {
        return this.blue;
    }

    /**
     * Raw stored brightness, before master intensity is applied.
     */
    public float getBrightness() {
        return this.brightness;
    }

    /**
     * Get brightness with master intensity applied.
     */
    public float getEffectiveBrightness() {
        return MasterIntensity.apply(this.brightness);
    }

    public float getBeamLength() {
        return this.beamLength;
    }

    public float getBeamWidth() {
        return this.beamWidth;
    }

    public boolean isActive() {
        return this.active;
    }

    public int getTransitionTicks() {
        return this.transitionTicks;
    }

    public int getRotation() {
        return this.rotation;
    }

    public boolean isInvertPan() {
        return this.invertPan;
    }

    public boolean isInvertTilt() {
        return this.invertTilt;
    }

    public void setPan(float pan) {
        // Wraps any angle into [0, 360), e.g. -90 becomes (-90 % 360 + 360) % 360 = 270 and 725
        // becomes 5; the actual pan only moves later in serverTick.
        this.targetPan = (pan % 360f + 360f) % 360f;
        beginTransition();
    }

    public void setTilt(float tilt) {
        // Animated tilt targets are limited to ±90 degrees, while setTiltImmediate, which aimAt
        // also uses, accepts ±135.
        this.targetTilt = Math.max(-90f, Math.min(90f, tilt));
        beginTransition();
    }

    /**
     * Set pan immediately with no animation.
     */
    public void setPanImmediate(float pan) {
        this.pan = (pan % 360f + 360f) % 360f;
        this.targetPan = this.pan;
        // Zeroing the countdown cancels any running transition, so serverTick leaves the new angle
        // alone.
        this.remainingTransitionTicks = 0;
    }

    public void setTiltImmediate(float tilt) {
        this.tilt = Math.max(-135f, Math.min(135f, tilt));
        this.targetTilt = this.tilt;
        this.remainingTransitionTicks = 0;
    }

    public void setTransitionTicks(int ticks) {
        // The new length applies only to transitions started afterwards; a transition already
        // under way keeps its remaining count.
        this.transitionTicks = class_3532.method_15340(ticks, 0, 200);
    }

    private void beginTransition() {
        // With zero transition time both axes jump straight to their targets.
        if (this.transitionTicks <= 0) {
            setPanImmediate(this.targetPan);
            setTiltImmediate(this.targetTilt);
            return;
        }

        // Restarts the countdown at the full length even when a transition is already running. The
        // fixture is added to TrackingRegistry here, and serverTick removes it when the countdown
        // ends.
        this.remainingTransitionTicks = this.transitionTicks;
        if (this.field_11863 instanceof class_3218 serverWorld) {
            TrackingRegistry.register(serverWorld, this);
        }
    }

    public void setColor(float r, float g, float b) {
        // Each channel is clamped to 0-1 on its own, e.g. (1.5, -0.2, 0.5) is stored as (1, 0,
        // 0.5).
        this.red = Math.max(0f, Math.min(1f, r));
        this.green = Math.max(0f, Math.min(1f, g));
        this.blue = Math.max(0f, Math.min(1f, b));
    }

    public void setBrightness(float brightness) {
        this.brightness = Math.max(0f, Math.min(1f, brightness));
    }

    public void setBeamLength(float length) {
        this.beamLength = Math.max(1f, Math.min(64f, length));
    }

    public void setBeamWidth(float width) {
        this.beamWidth = Math.max(0.1f, Math.min(8f, width));
    }

    public void setActive(boolean active) {
        this.active = active;
        // Turning the fixture off clears its placed light blocks at once, because serverTick only
        // refreshes them while active.
        if (!active) removeBeamLights();
    }

    public void setRotation(int rotation) {
        // Only the remainder modulo 360 is kept, e.g. 450 becomes 90; Java's % keeps the sign, so
        // -90 stays -90.
        this.rotation = rotation % 360;
    }

    public void setInvertPan(boolean invertPan) {
        this.invertPan = invertPan;
    }

    public void setInvertTilt(boolean invertTilt) {
        this.invertTilt = invertTilt;
    }

    public boolean isShowCore() {
        return this.showCore;
    }

    public void setShowCore(boolean showCore) {
        this.showCore = showCore;
    }

    @Nullable
    public UUID getTrackingTarget() {
        return this.trackingTarget;
    }

    public void setTrackingTarget(@Nullable UUID target) {
        // If we're clearing a previous target, unregister old registration.
        if (this.trackingTarget != null && this.field_11863 instanceof class_3218 oldSw) {
            TrackingRegistry.unregister(oldSw, this);
        }

        this.trackingTarget = target;
        if (target != null && this.field_11863 instanceof class_3218 newSw) {
            TrackingRegistry.register(newSw, this);
        }
    }

    public float getTrackOffsetX() {
        return this.trackOffsetX;
    }

    public float getTrackOffsetY() {
        return this.trackOffsetY;
    }

    public float getTrackOffsetZ() {
        return this.trackOffsetZ;
    }

    public void setTrackOffset(float x, float y, float z) {
        this.trackOffsetX = x;
        this.trackOffsetY = y;
        this.trackOffsetZ = z;
    }

    // -----------------------------------------------------------------------
    // Geometry
    // -----------------------------------------------------------------------

    @Nullable
    public class_2350 getFoot() {
        // A block state without the FOOT property falls back to UP.
        if (this.method_11010().method_28498(MovingHeadSpotlightBlock.FOOT)) {
            return this.method_11010().method_11654(MovingHeadSpotlightBlock.FOOT);
        }

        return class_2350.field_11036;
    }

    /**
     * Returns the direction pointing outward from the mount point.
     */
    public class_2350 getBeamDirection() {
        // The beam points the opposite way from the foot.
        return getFoot().method_10153();
    }

    // -----------------------------------------------------------------------
    // Tick scheduler
    // -----------------------------------------------------------------------

    public void serverTick() {
        // Client worlds and fixtures with no world do nothing.
        if (!(this.field_11863 instanceof class_3218 serverWorld)) return;

        // Place/remove beam lights every 4 ticks
        if (this.active && ++this.beamLightTickCounter >= 4) {
            this.beamLightTickCounter = 0;
            updateBeamLights(serverWorld);
        }

        if (this.trackingTarget == null && this.remainingTransitionTicks > 0) {
            // Each tick covers a 1/remaining share of the gap left, so the motion is linear. E.g.
            // with 4 ticks left and a 40-degree gap the steps are 40/4, 30/3, 20/2 and 10/1, which
            // is 10 degrees each time.
            float progress = 1f / this.remainingTransitionTicks;
            // Pan follows angleDifference, the shortest way round, so going from 350 to 10 moves
            // +20 through 0 rather than -340.
            this.pan = normalizePan(this.pan + angleDifference(this.pan, this.targetPan) * progress);
            this.tilt = class_3532.method_16439(progress, this.tilt, this.targetTilt);
            this.remainingTransitionTicks--;

            if (this.remainingTransitionTicks == 0) {
                // On the last tick the exact targets are copied in to remove float drift, and the
                // fixture leaves TrackingRegistry.
                this.pan = this.targetPan;
                this.tilt = this.targetTilt;
                TrackingRegistry.unregister(serverWorld, this);
            }

            // Each transition tick reaches clients without marking the block entity dirty. The
            // return means tracking is not checked on this tick.
            syncTrackingToClients();
            return;
        }

        if (this.trackingTarget == null) return;

        // The UUID is looked up in this world only. A missing or dead entity ends tracking, and
        // that change is synced and marked dirty.
        class_1297 entity = serverWorld.method_66347(this.trackingTarget);
        if (entity == null || !entity.method_5805()) {
            setTrackingTarget(null);
            syncToClients();
            return;
        }

        // Aims at the entity's coordinates plus the stored offsets and refits the beam length to
        // the distance. It persists nothing, but clients are still updated.
        aimAt(new class_243(entity.method_23317() + this.trackOffsetX, entity.method_23320() + this.trackOffsetY, entity.method_23321() + this.trackOffsetZ), true, false);
    }

    /**
     * Place and update invisible light blocks along the beam path.
     */
    private void updateBeamLights(class_3218 serverWorld) {
        // Remove stale light blocks
        for (class_2338 old : this.beamLightPositions) {
            // Only positions that still hold a light block are cleared, so a block that has since
            // replaced a light is left alone.
            if (this.field_11863.method_8320(old).method_26204() instanceof class_6089) this.field_11863.method_8650(old, false); // removeBlock
        }
        this.beamLightPositions.clear();

        // Compute beam direction
        class_2350 foot = getFoot();
        // The effective angles fold in the mounting rotation and the inversion flags before pan is
        // wrapped. E.g. pan 300 plus rotation 90 with inverted pan gives 360 - 390 = -30, which
        // wraps to 330.
        float effPan = this.pan + this.rotation;
        if (this.invertPan) effPan = 360f - effPan;
        float effTilt = this.invertTilt ? -this.tilt : this.tilt;
        effPan = (effPan % 360f + 360f) % 360f;

        // Beam direction in mount-local coords, starting along +Z.
        // Apply tilt as rotation around local X.
        float lx = 0f, ly = 0f, lz = 1f;
        // E.g. a tilt of 90 gives cos 0 and sin 1, which turns local (0, 0, 1) into (0, -1, 0).
        float cosT = (float) Math.cos(Math.toRadians(effTilt));
        float sinT = (float) Math.sin(Math.toRadians(effTilt));
        { float ty = ly * cosT - lz * sinT; float tz = ly * sinT + lz * cosT; ly = ty; lz = tz; } // rotate around mount-local X

        // Orient the mount-local direction according to the foot.
        switch (foot) {
            case field_11035 -> { lx = -lx; lz = -lz; } // SOUTH
            case field_11034 -> { float t = lx; lx = -lz; lz = t; } // EAST
            case field_11039 -> { float t = lx; lx = lz; lz = -t; } // WEST
            case field_11036 -> { float t = ly; ly = -lz; lz = t; } // UP
            case field_11033 -> { float t = ly; ly = lz; lz = -t; } // DOWN
            default -> {} // NORTH: no change
        }

        // Rotate by the pan angle around the axis belonging to the foot.
        switch (foot) {
            // Pan turns around Z for NORTH/SOUTH, around X for EAST/WEST and around Y for UP/DOWN.
            case field_11035, field_11043 -> {
                float px = lx * (float) Math.cos(Math.toRadians(effPan)) - ly * (float) Math.sin(Math.toRadians(effPan));
                float py = lx * (float) Math.sin(Math.toRadians(effPan)) + ly * (float) Math.cos(Math.toRadians(effPan));
                lx = px; ly = py;
            }
            case field_11034, field_11039 -> {
                float py = ly * (float) Math.cos(Math.toRadians(effPan)) - lz * (float) Math.sin(Math.toRadians(effPan));
                float pz = ly * (float) Math.sin(Math.toRadians(effPan)) + lz * (float) Math.cos(Math.toRadians(effPan));
                ly = py; lz = pz;
            }
            case field_11036, field_11033 -> {
                // Sweep pan around the vertical.
                float px = lx * (float) Math.cos(Math.toRadians(effPan)) + lz * (float) Math.sin(Math.toRadians(effPan));
                float pz = -lx * (float) Math.sin(Math.toRadians(effPan)) + lz * (float) Math.cos(Math.toRadians(effPan));
                lx = px; lz = pz;
            }
            default -> {}
        }

        // Normalise
        float bLen = (float) Math.sqrt(lx * lx + ly * ly + lz * lz);
        // Rotations keep unit length, so this mostly absorbs float error; a near-zero vector is
        // left unscaled.
        if (bLen > 1e-3f) { lx /= bLen; ly /= bLen; lz /= bLen; }

        // The beam starts at the centre of the fixture's block.
        double ox = this.field_11867.method_10263() + 0.5;
        double oy = this.field_11867.method_10264() + 0.5;
        double oz = this.field_11867.method_10260() + 0.5;
        float effB = getEffectiveBrightness();
        // Scales effective brightness to a light level of 0-12, with at least 1 for any positive
        // value. E.g. 0.5 gives (int) 6.0 = 6, and 0.05 gives max(1, 0) = 1.
        int lightLevel = effB <= 0 ? 0 : Math.max(1, (int)(effB * 12.0f));

        if (!this.active) {
            lightLevel = 0;
        }

        // Place light blocks every 3 blocks along the beam
        for (double d = 1.0; d <= Math.min(this.beamLength, 48.0); d += 3.0) {
            double wx = ox + lx * d, wy = oy + ly * d, wz = oz + lz * d;
            class_2338 bpos = new class_2338((int) Math.floor(wx), (int) Math.floor(wy), (int) Math.floor(wz));
            // Samples that land in the fixture's own block or in a non-air block are skipped, so
            // only air is replaced.
            if (bpos.equals(this.field_11867)) continue;
            if (!this.field_11863.method_8320(bpos).method_26215()) continue; // only air
            try {
                // The vanilla light block is looked up by id; any exception, such as a failed
                // cast, just skips that sample.
                class_6089 lightBlock = (class_6089) class_7923.field_41175.method_63535(class_2960.method_60655("minecraft", "light"));
                if (lightBlock != null) {
                    class_2680 lstate = lightBlock.method_9564().method_11657(class_6089.field_31187, lightLevel);
                    // Flag 3 notifies neighbours and clients of the block change.
                    this.field_11863.method_8652(bpos, lstate, 3);
                    // Only positions that were actually set are recorded for later removal.
                    this.beamLightPositions.add(bpos);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Remove all placed beam light blocks of this fixture.
     */
    public void removeBeamLights() {
        // A fixture with no world keeps its recorded positions.
        if (this.field_11863 == null) return;
        for (class_2338 old : this.beamLightPositions) {
            if (this.field_11863.method_8320(old).method_26204() instanceof class_6089) this.field_11863.method_8650(old, false); // removeBlock
        }
        this.beamLightPositions.clear();
    }

    // -----------------------------------------------------------------------
    // Aiming
    // -----------------------------------------------------------------------

    public boolean aimAt(class_243 target, boolean adjustBeamLength) {
        // Default path: persist this change.
        return aimAt(target, adjustBeamLength, true);
    }

    /**
     * Aim the fixture at a world position.
     *
     * @param persist whether to sync through {@link #syncToClients()}, which
     *                also marks the block entity dirty. Set {@code false} for
     *                high-frequency automated aiming; clients are still
     *                updated.
     */
    private boolean aimAt(class_243 target, boolean adjustBeamLength, boolean persist) {
        // Works from the block centre. A target closer than 1e-4 gives no direction, so the method
        // returns false and changes nothing.
        class_243 origin = class_243.method_24953(this.field_11867);
        class_243 direction = target.method_1020(origin);
        double distance = direction.method_1033();
        if (distance < 1e-4) {
            return false;
        }

        direction = direction.method_1021(1.0 / distance);

        class_2350 foot = getFoot();
        // defaultBeam is the unit beam at tilt 0, pointing away from the foot. panAxis is the axis
        // pan turns around for this foot, the same choice updateBeamLights makes.
        class_243 defaultBeam = class_243.method_24954(foot.method_10153().method_62675());
        class_243 panAxis = switch (foot) {
            case field_11043, field_11035 -> new class_243(0.0, 0.0, 1.0);
            case field_11034, field_11039 -> new class_243(1.0, 0.0, 0.0);
            case field_11036, field_11033 -> new class_243(0.0, 1.0, 0.0);
        };

        // positiveTilt is the reference direction that pan angles are measured from in the plane
        // around panAxis.
        class_243 positiveTilt = switch (foot) {
            case field_11036 -> new class_243(0.0, 0.0, -1.0);
            case field_11033 -> new class_243(0.0, 0.0, 1.0);
            default -> new class_243(0.0, -1.0, 0.0);
        };

        // Tilt is the angle between the target direction and the default beam. forward is clamped
        // to 0-1, so a target behind the mount still gives at most 90 degrees. E.g. a direction 45
        // degrees off the beam gives forward ≈ 0.707 and a tilt of 45.
        double forward = class_3532.method_15350(direction.method_1026(defaultBeam), 0.0, 1.0);
        float newTilt = (float) Math.toDegrees(Math.acos(forward));
        // sideways is the part of direction that is perpendicular to the default beam. When it is
        // near zero, the target lies along the beam, so no pan can be derived and the current pan
        // is kept.
        class_243 sideways = direction.method_1020(defaultBeam.method_1021(forward));
        float newPan = this.pan;
        if (sideways.method_1027() > 1.0E-6) {
            sideways = sideways.method_1029();
            // Pan is the signed angle from positiveTilt to sideways around panAxis: atan2 of the
            // cross-product component along the axis and the dot product.
            newPan = (float) Math.toDegrees(Math.atan2(panAxis.method_1026(positiveTilt.method_1036(sideways)), positiveTilt.method_1026(sideways)));
        }

        // With adjustBeamLength the beam becomes one block longer than the distance, capped at 64,
        // e.g. a distance of 10.0 gives 11.
        float newLength = adjustBeamLength ? (float) Math.min(distance + 1.0, 64.0) : this.beamLength;
        // Subtracts the mount rotation, and under inversion mirrors the pan, so the effective-pan
        // formula in updateBeamLights gives back newPan: (360 - newPan - rotation) + rotation,
        // mirrored, is newPan.
        float finalPan = newPan - this.rotation;
        if (this.invertPan) finalPan = 360f - newPan - this.rotation;
        float finalTilt = this.invertTilt ? -newTilt : newTilt;
        finalPan = normalizePan(finalPan);

        // Skip write entirely if nothing meaningfully changed.
        boolean changed = Math.abs(angleDifference(this.pan, finalPan)) > 0.01f || Math.abs(this.tilt - finalTilt) > 0.01f || Math.abs(this.beamLength - newLength) > 0.01f;

        // When every difference is within 0.01 nothing is written or sent, so a still target does
        // not produce a packet every tick.
        if (changed) {
            // The immediate setters also cancel any running transition.
            setPanImmediate(finalPan);
            setTiltImmediate(finalTilt);
            if (adjustBeamLength) {
                setBeamLength(newLength);
            }
            if (persist) {
                syncToClients();
            } else {
                syncTrackingToClients();
            }
        }
        return changed;
    }

    /**
     * Gives the signed shortest turn in [-180, 180). E.g. from 350 to 10: (-340 % 360 + 540) % 360
     * - 180 = 200 - 180 = 20.
     */
    private static float angleDifference(float from, float to) {
        return ((to - from) % 360f + 540f) % 360f - 180f;
    }

    /**
     * The +360 handles negative remainders, e.g. -30 becomes (-30 + 360) % 360 = 330.
     */
    private static float normalizePan(float value) {
        return (value % 360f + 360f) % 360f;
    }
}
