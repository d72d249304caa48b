/*
 * Plays stored cue sequences on the server, any number at once. Each running sequence is a
 * Playback entry in a shared insertion-ordered map. The server tick walks every unpaused entry
 * through a fade (blending fixtures from a snapshot taken when the cue began), an optional wait,
 * and then a cue-end rule that holds, repeats, moves on, wraps or removes it. The public controls
 * change that map and the shared selected name, then push state out through the broadcast helpers.
 * Fixtures are found again from their string keys on every use. Tracking targets a cue sets are
 * recorded per playback and released on cue change, pause and stop.
 */
package net.eltator.stagefx.sequence;

import com.mojang.brigadier.StringReader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.DoubleUnaryOperator;

import net.eltator.stagefx.blockentity.MovingHeadSpotlightBlockEntity;
import net.eltator.stagefx.dashboard.DashboardServer;
import net.eltator.stagefx.network.SequencesSyncPacket;
import net.eltator.stagefx.util.Json;
import net.eltator.stagefx.util.MasterIntensity;
import net.minecraft.class_1297;
import net.minecraft.class_2300;
import net.minecraft.class_2303;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_274;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_9015;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side cue playback, per sequence and with several sequences running at once.
 *
 * <p>The data model is {@code sequence → cues → values}. Each running sequence
 * is an independent {@link Playback} with its own cue index, paused/loop flags,
 * phase and timing, so any number of sequences can run together, each
 * controllable (pause/resume/loop/next/prev/cue select/stop) on its own. The
 * server {@link #tick} advances each active fade once per tick. The scoreboard
 * mirror aggregates across all running sequences.</p>
 */
public final class SequencePlayback {

    /**
     * IDLE and HOLD are never advanced by the tick. FADE counts ticks toward the cue's fadeTime
     * and WAIT toward its waitTime. HOLD is left only through next, prev, gotoCue or play, which
     * all restart a cue.
     */
    public enum Phase { IDLE, FADE, WAIT, HOLD }

    /** One running sequence's independent timeline state. */
    private static final class Playback {
        String name;                                     // registry key
        /**
         * The sequence map from SequenceStorage.findByName. Its "cues" entry is read again on each
         * tick and control call rather than cached here.
         */
        Map<String, Object> active;
        /**
         * 0-based. tickOne treats any value outside the cue list as the end and stops this
         * playback.
         */
        int cueIndex;
        boolean paused;
        boolean loop;
        Phase phase = Phase.IDLE;
        /**
         * Ticks spent in the current FADE or WAIT. It is reset to 0 at every phase change and by
         * pauseOne during a fade.
         */
        int phaseTicks;
        /**
         * Countdown for the "loopx" advance mode. 0 means no count is running, so the next cue end
         * reloads it from repeatCount.
         */
        int repeatsLeft;
        /**
         * Per fixture key, the eight values from currentState captured when the cue began. They
         * are indexed pan, tilt, brightness, red, green, blue, beamLength, beamWidth, and fades
         * and resetToStart read them by those indices.
         */
        final Map<String, double[]> starts = new HashMap<>();
        /**
         * Keys of fixtures whose tracking target this playback set in beginCue. Only these are
         * released by clearCueTracking; targets set by applyCueLive or elsewhere are not recorded
         * here.
         */
        final Set<String> cueTracking = new HashSet<>();

        Playback(String name, Map<String, Object> seq) {
            this.name = name;
            this.active = seq;
        }
    }

    /** Running sequences keyed by sequence name (insertion-ordered). */
    private static final Map<String, Playback> RUNNING = new LinkedHashMap<>();
    /** The selected sequence; set by select(), play(), renamed() and setSelectedNameInternal(). */
    private static String selectedName = "";

    /**
     * Last values written to each score. The -1 start differs from every flag and count, so the
     * first update writes them all; later updates write only on change.
     */
    private static int sbPlaying = -1, sbPaused = -1, sbLoop = -1;
    private static int sbCue = -1, sbCues = -1, sbSeqs = -1, sbMaster = -1;

    private SequencePlayback() {}

    // ---- aggregate / query ---------------------------------------------------------------
    /**
     * True while any sequence is active — INCLUDING one frozen by {@link #pause(MinecraftServer)}.
     * The server {@link #tick} skips paused sequences, but they still count here.
     */
    public static boolean isPlaying() { return !RUNNING.isEmpty(); }

    /** True if the named sequence is currently running. */
    public static boolean isPlaying(String sequenceName) {
        // A null name gives false instead of being looked up.
        return sequenceName != null && RUNNING.containsKey(sequenceName);
    }

    /** True if ANY running sequence is paused. */
    public static boolean isPaused() {
        for (Playback pb : RUNNING.values()) if (pb.paused) return true;
        return false;
    }

    /** True if ANY running sequence is looping. */
    public static boolean isLoop() {
        for (Playback pb : RUNNING.values()) if (pb.loop) return true;
        return false;
    }

    /** Number of simultaneously running sequences. */
    public static int runningCount() { return RUNNING.size(); }

    /** 0-based cue index of the first running sequence. */
    public static int cueIndex() {
        // Per-sequence queries such as this one report the first running playback in insertion
        // order, not the selected one. With nothing running they give 0.
        Playback pb = first();
        return pb == null ? 0 : pb.cueIndex;
    }

    /** Registry name of the first running sequence, or "" if none. */
    public static String playingName() {
        Playback pb = first();
        return pb == null ? "" : pb.name;
    }

    /** The selected sequence name (also set while nothing runs). */
    public static String selectedName() { return selectedName; }

    /**
     * Cue count of the first running sequence, or 0 when none runs.
     */
    public static int cueCount() {
        Playback pb = first();
        return pb == null ? 0 : Json.arr(pb.active.get("cues")).size();
    }

    /**
     * Lower-case phase of the first running playback. It uses the same words as runningJson.
     */
    public static String phaseName() {
        Playback pb = first();
        if (pb == null) return "idle";
        return switch (pb.phase) {
            case FADE -> "fade";
            case WAIT -> "wait";
            case HOLD -> "hold";
            default -> "idle";
        };
    }

    /** First running playback (insertion order), or null. */
    private static Playback first() {
        // Returns on the first iteration, so this yields the oldest entry still in RUNNING.
        for (Playback pb : RUNNING.values()) return pb;
        return null;
    }

    /** Resolve a named playback, defaulting to the selected, then the first running. */
    private static Playback resolve(String name) {
        // A null or empty name falls back to the selected sequence if it is running, else the
        // first one. For example, with "B" and "C" running and "A" selected, resolve("") returns
        // B. A non-empty name gets no fallback: a name that is not running gives null.
        if (name == null || name.isEmpty()) {
            Playback sel = RUNNING.get(selectedName);
            return sel != null ? sel : first();
        }
        return RUNNING.get(name);
    }

    /** Live array of every running sequence: {name,cueIndex,cueCount,paused,loop,phase}. */
    public static String runningJson() {
        // Built by hand. Names go through Json.stringify for quoting and escaping; the phase words
        // are fixed literals and need none.
        StringBuilder j = new StringBuilder("[");
        boolean any = false;
        for (Playback pb : RUNNING.values()) {
            if (any) j.append(',');
            any = true;
            String phase = switch (pb.phase) {
                case FADE -> "fade"; case WAIT -> "wait"; case HOLD -> "hold"; default -> "idle"; };
            j.append("{\"name\":").append(Json.stringify(pb.name))
             .append(",\"cueIndex\":").append(pb.cueIndex)
             .append(",\"cueCount\":").append(Json.arr(pb.active.get("cues")).size())
             .append(",\"paused\":").append(pb.paused)
             .append(",\"loop\":").append(pb.loop)
             .append(",\"phase\":\"").append(phase).append("\"}");
        }
        j.append(']');
        return j.toString();
    }

    /**
     * Aggregate flags (playing, paused, loop, runningCount) cover all sequences. playingName,
     * cueIndex, cueCount and phase come from the first running one, and "running" embeds the full
     * array.
     */
    public static String stateJson() {
        Playback pb = first();
        // Locale.ROOT keeps the output independent of the server's default locale. playingName
        // needs no quotes in the pattern because Json.stringify supplies them, and runningJson is
        // inserted as a raw array.
        return String.format(Locale.ROOT,
                "{\"playing\":%b,\"paused\":%b,\"playingName\":%s,\"cueIndex\":%d,"
                        + "\"loop\":%b,\"cueCount\":%d,\"phase\":\"%s\",\"runningCount\":%d,"
                        + "\"running\":%s}",
                isPlaying(), isPaused(),
                Json.stringify(pb == null ? "" : pb.name),
                pb == null ? 0 : pb.cueIndex, isLoop(),
                pb == null ? 0 : Json.arr(pb.active.get("cues")).size(),
                phaseName(), RUNNING.size(), runningJson());
    }

    private static void updateScoreboard(MinecraftServer server) {
        // Without a server there is nothing to write, and the cached sb values stay as they were.
        if (server == null) return;
        // Every exception from the scoreboard calls is swallowed, so a scoreboard failure never
        // stops the playback work that tick does next.
        try {
            class_269 sb = server.method_3845();
            class_266 obj = sb.method_1170("stagefx");
            // The "stagefx" objective is created on first use when the lookup finds none.
            if (obj == null) {
                obj = sb.method_1168("stagefx",
                        class_274.field_1468,
                        class_2561.method_43470("StageFX"),
                        class_274.class_275.field_1472,
                        false, null);
            }
            int playing = isPlaying() ? 1 : 0, paused = isPaused() ? 1 : 0, loop = isLoop() ? 1 : 0;
            Playback pb = first();
            // Shown 1-based, so cue index 0 appears as 1 and a score of 0 means nothing runs.
            int cue = pb != null ? pb.cueIndex + 1 : 0;
            int cues = pb != null ? Json.arr(pb.active.get("cues")).size() : 0;
            int seqs = RUNNING.size();
            // Each score is written only when it differs from the cached value, so quiet ticks
            // make no scoreboard writes.
            if (playing != sbPlaying) { sbPlaying = playing; setScore(sb, obj, "playing", playing); }
            if (paused  != sbPaused)  { sbPaused  = paused;  setScore(sb, obj, "paused", paused); }
            if (loop    != sbLoop)    { sbLoop    = loop;    setScore(sb, obj, "loop", loop); }
            if (cue     != sbCue)     { sbCue     = cue;     setScore(sb, obj, "cue", cue); }
            if (cues    != sbCues)    { sbCues    = cues;    setScore(sb, obj, "cues", cues); }
            if (seqs    != sbSeqs)    { sbSeqs    = seqs;    setScore(sb, obj, "seqs", seqs); }
            int master = MasterIntensity.percent();
            if (master != sbMaster)   { sbMaster  = master;  setScore(sb, obj, "master", master); }
        } catch (Exception ignored) {}
    }

    private static void setScore(class_269 sb, class_266 obj, String holder, int value) {
        // Sets the value of the named holder's entry under the given objective.
        sb.method_1180(class_9015.method_55422(holder), obj).method_55410(value);
    }

    // =================================================================================
    // SERVER-TICK PLAYBACK — advances EVERY running sequence independently
    // =================================================================================
    public static void tick(MinecraftServer server) {
        // Runs every tick, even with nothing playing, so the scores drop to 0 right after the last
        // sequence stops.
        updateScoreboard(server);
        if (RUNNING.isEmpty()) return;
        // Snapshot so advancing/removing during iteration is safe.
        for (Playback pb : List.copyOf(RUNNING.values())) {
            // Paused playbacks keep phaseTicks unchanged, so a paused WAIT continues from the same
            // count on resume.
            if (pb.paused) continue;
            tickOne(server, pb);
        }
    }

    /** Advance one running sequence by a single server tick. */
    private static void tickOne(MinecraftServer server, Playback pb) {
        List<Object> cues = Json.arr(pb.active.get("cues"));
        // Covers an empty cue list, including the empty cue that play begins for a sequence with
        // no cues. It also covers an index left past the end when the list shrank. The playback is
        // removed on its next tick.
        if (cues.isEmpty() || pb.cueIndex < 0 || pb.cueIndex >= cues.size()) {
            stopOne(server, pb);   // no valid cue left → clear this one
            broadcastState(server);
            return;
        }
        Map<String, Object> cue = Json.obj(cues.get(pb.cueIndex));

        if (pb.phase == Phase.FADE) {
            // Times are in seconds at 20 ticks per second, with a floor of 1 tick. A fadeTime of
            // 0.5 gives 10 ticks, so t steps 0.1, 0.2 … 1.0. A fadeTime of 0 or absent gives 1
            // tick, so the cue lands fully on the first tick.
            int fadeTicks = Math.max(1, (int) Math.round(Json.num(cue.get("fadeTime"), 0.0) * 20.0));
            pb.phaseTicks++;
            // t is clamped to 1, so the last frame hits the target values exactly.
            float t = Math.min(1.0F, (float) pb.phaseTicks / fadeTicks);
            applyCueFrame(server, pb, cue, t);
            if (t >= 1.0F) {
                // Only a positive waitTime enters WAIT. Otherwise the cue-end rule runs on the
                // same tick the fade completes.
                double wait = Json.num(cue.get("waitTime"), 0.0);
                if (wait > 0.0) {
                    pb.phase = Phase.WAIT;
                    pb.phaseTicks = 0;
                    broadcastState(server);
                } else {
                    advance(server, pb);   // holds if manual; loops or advances otherwise
                }
            }
        } else if (pb.phase == Phase.WAIT) {
            pb.phaseTicks++;
            // A waitTime of 1.5 gives 30 ticks, so advance runs on the 30th WAIT tick. A tiny
            // positive waitTime such as 0.01 rounds to 0 and advances on the first WAIT tick.
            int waitTicks = (int) Math.round(Json.num(cue.get("waitTime"), 0.0) * 20.0);
            if (waitTicks <= 0 || pb.phaseTicks >= waitTicks) advance(server, pb);
        }
        // HOLD / IDLE: nothing to advance (manual hold).
    }

    /**
     * A field is disabled when the value map's "disabled" entry is a list containing that field
     * id, compared by toString. A missing or non-list entry disables nothing.
     */
    private static boolean isDisabled(Map<String, Object> v, String fieldId) {
        Object d = v.get("disabled");
        if (d instanceof List<?> list) {
            for (Object o : list) if (o != null && fieldId.equals(o.toString())) return true;
            return false;
        }
        return false;
    }

    /** One frame of a cue's fade, or a running movement pattern. */
    private static void applyCueFrame(MinecraftServer server, Playback pb, Map<String, Object> cue, float t) {
        Map<String, Object> values = Json.obj(cue.get("values"));
        for (Map.Entry<String, Object> e : values.entrySet()) {
            String key = e.getKey();
            Map<String, Object> v = Json.obj(e.getValue());
            MovingHeadSpotlightBlockEntity s = findFixture(server, key);
            if (s == null) continue;
            // An empty string means no movement pattern, and so does a disabled "move".
            String move = isDisabled(v, "move") ? "" : Json.str(v.get("move"), "");
            // A fixture that has a tracking target is skipped entirely, with no fade, pattern or
            // boolean update this frame.
            if (s.getTrackingTarget() != null) continue;
            // The snapshot from beginCue is the fade origin. A fixture found now but not at cue
            // start falls back to its current state, so it fades from wherever it stands on each
            // frame.
            double[] start = pb.starts.getOrDefault(key, currentState(s));
            boolean changed;
            // A pattern runs one full cycle over the fade: t goes from 0 to 1 across fadeTicks. It
            // always counts as a change.
            if (isMovement(move)) {
                applyMovement(s, move, start, v, t);
                applyBools(s, v);
                changed = true;
            } else {
                changed = interpolate(s, start, v, t);
                applyBools(s, v);
            }
            // A cue with only active/core values reports no change here and is not synced per
            // frame. Its booleans were already applied and synced in beginCue.
            if (changed) s.syncFast();
        }
    }

    /**
     * Fields are written only when present and not disabled. Json.num falls back to the start
     * value, so a non-numeric target holds the start. The result tells applyCueFrame whether
     * anything was set.
     */
    private static boolean interpolate(MovingHeadSpotlightBlockEntity s, double[] st, Map<String, Object> v, float t) {
        boolean any = false;
        if (!isDisabled(v, "pan") && v.containsKey("pan")) {
            float target = (float) Json.num(v.get("pan"), st[0]);
            // Pan uses lerpAngle so it turns the short way round. Going from 350 to 10 passes
            // through 0 instead of sweeping back 340 degrees.
            s.setPanImmediate(lerpAngle((float) st[0], target, t));
            any = true;
        }
        if (!isDisabled(v, "tilt") && v.containsKey("tilt")) {
            float target = (float) Json.num(v.get("tilt"), st[1]);
            s.setTiltImmediate(class_3532.method_16439(t, (float) st[1], target));
            any = true;
        }
        if (!isDisabled(v, "brightness") && v.containsKey("brightness")) {
            float target = (float) Json.num(v.get("brightness"), st[2]);
            s.setBrightness(class_3532.method_16439(t, (float) st[2], target));
            any = true;
        }
        // When any one channel key is present all three are set. A missing or disabled channel
        // stays at its start value, since its target falls back to the start.
        if (v.containsKey("red") || v.containsKey("green") || v.containsKey("blue")) {
            float r = !isDisabled(v, "red") ? class_3532.method_16439(t, (float) st[3], (float) Json.num(v.get("red"), st[3])) : (float) st[3];
            float g = !isDisabled(v, "green") ? class_3532.method_16439(t, (float) st[4], (float) Json.num(v.get("green"), st[4])) : (float) st[4];
            float b = !isDisabled(v, "blue") ? class_3532.method_16439(t, (float) st[5], (float) Json.num(v.get("blue"), st[5])) : (float) st[5];
            s.setColor(r, g, b);
            any = true;
        }
        if (!isDisabled(v, "beamLength") && v.containsKey("beamLength")) {
            float target = (float) Json.num(v.get("beamLength"), st[6]);
            s.setBeamLength(class_3532.method_16439(t, (float) st[6], target));
            any = true;
        }
        if (!isDisabled(v, "beamWidth") && v.containsKey("beamWidth")) {
            float target = (float) Json.num(v.get("beamWidth"), st[7]);
            s.setBeamWidth(class_3532.method_16439(t, (float) st[7], target));
            any = true;
        }
        return any;
    }

    private static void applyBools(MovingHeadSpotlightBlockEntity s, Map<String, Object> v) {
        // Booleans are switched outright rather than faded. A non-boolean value keeps the
        // fixture's current setting.
        if (!isDisabled(v, "active") && v.containsKey("active")) s.setActive(Json.bool(v.get("active"), s.isActive()));
        if (!isDisabled(v, "core") && v.containsKey("core")) s.setShowCore(Json.bool(v.get("core"), s.isShowCore()));
    }

    /**
     * Only these seven names are patterns. A null, empty or unknown move falls back to plain
     * interpolation.
     */
    private static boolean isMovement(String move) {
        if (move == null) return false;
        return switch (move) {
            case "circle", "eight", "zigzag", "sweep", "wave", "vortex", "chase" -> true;
            default -> false;
        };
    }

    /**
     * Patterns oscillate around the cue-start pan and tilt. Every other present field snaps to its
     * target at once instead of fading.
     */
    private static void applyMovement(MovingHeadSpotlightBlockEntity s, String move, double[] st, Map<String, Object> v, float t) {
        final double basePan  = st[0], baseTilt = st[1];
        double pan = basePan, tilt = baseTilt;
        final double TAU = Math.PI * 2.0;
        // tiltHead is the room left before tilt reaches ±90 from the start tilt. With a base of 60
        // it is 30, so offsets are clamped to ±30 and tilt stays within 30..90. A circle at t=0
        // adds 30*cos(0)=30, giving 90.
        double tiltHead = Math.min(90.0 - baseTilt, 90.0 + baseTilt);
        DoubleUnaryOperator clampTilt = raw -> baseTilt + Math.max(-tiltHead, Math.min(tiltHead, raw));
        switch (move) {
            case "circle" -> {
                // Java's % keeps the sign, so pan can come out negative here. For example, a base
                // of 10 at t=0.75 gives 10-45=-35, which normalizePan later maps to 325.
                pan = (basePan + 45 * Math.sin(t * TAU)) % 360.0;
                tilt = clampTilt.applyAsDouble(30 * Math.cos(t * TAU));
            }
            case "eight" -> {
                pan = (basePan + 55 * Math.sin(t * TAU)) % 360.0;
                tilt = clampTilt.applyAsDouble(35 * Math.sin(t * TAU * 2));
            }
            case "zigzag" -> {
                pan = (basePan + 60 * Math.sin(t * TAU * 2)) % 360.0;
                tilt = clampTilt.applyAsDouble(20 * Math.sin(t * TAU));
            }
            case "sweep" -> {
                pan = (basePan + 75 * Math.sin(t * TAU)) % 360.0;
                tilt = clampTilt.applyAsDouble(10 * Math.cos(t * TAU));
            }
            case "wave" -> {
                pan = (basePan + 35 * Math.sin(t * TAU)) % 360.0;
                tilt = clampTilt.applyAsDouble(25 * Math.sin(t * TAU + Math.PI / 2));
            }
            case "vortex" -> {
                pan = (basePan + 50 * Math.sin(t * TAU * 2)) % 360.0;
                tilt = clampTilt.applyAsDouble(35 * Math.cos(t * TAU * 2));
            }
            case "chase" -> {
                // Adds a per-fixture phase shift of s.method_11016().method_10063() scaled by
                // 1e-4. This means fixtures on "chase" in the same cue need not move in step.
                double ph = t * TAU + s.method_11016().method_10063() * 1e-4;
                pan = (basePan + 55 * Math.sin(ph)) % 360.0;
                tilt = clampTilt.applyAsDouble(20 * Math.sin(ph * 2));
            }
            default -> {}
        }
        // Unlike interpolate, pan and tilt are written even without "pan"/"tilt" keys; only a
        // disable skips them. clampTilt here is the static ±135 method, not the local lambda with
        // the same name.
        if (!isDisabled(v, "pan")) s.setPanImmediate(normalizePan((float) pan));
        if (!isDisabled(v, "tilt")) s.setTiltImmediate(clampTilt((float) tilt));
        if (!isDisabled(v, "brightness") && v.containsKey("brightness"))
            s.setBrightness((float) Json.num(v.get("brightness"), s.getBrightness()));
        if (v.containsKey("red") || v.containsKey("green") || v.containsKey("blue")) {
            float r = isDisabled(v, "red")   ? s.getRed()   : (float) Json.num(v.get("red"),   s.getRed());
            float g = isDisabled(v, "green") ? s.getGreen() : (float) Json.num(v.get("green"), s.getGreen());
            float b = isDisabled(v, "blue")  ? s.getBlue()  : (float) Json.num(v.get("blue"),  s.getBlue());
            s.setColor(r, g, b);
        }
        if (!isDisabled(v, "beamLength") && v.containsKey("beamLength"))
            s.setBeamLength((float) Json.num(v.get("beamLength"), s.getBeamLength()));
        if (!isDisabled(v, "beamWidth") && v.containsKey("beamWidth"))
            s.setBeamWidth((float) Json.num(v.get("beamWidth"), s.getBeamWidth()));
    }

    /**
     * The order matters. Snapshots are taken before anything changes, so the fade starts from the
     * pose at cue entry. Tracking is claimed next. Booleans are applied last, and the FADE phase
     * is armed with phaseTicks at 0 so the first tick yields t = 1/fadeTicks.
     */
    private static void beginCue(MinecraftServer server, Playback pb, Map<String, Object> cue) {
        pb.starts.clear();
        // Targets from the previous cue are released before this cue claims any.
        clearCueTracking(server, pb);
        Map<String, Object> values = Json.obj(cue.get("values"));
        for (String key : values.keySet()) {
            MovingHeadSpotlightBlockEntity s = findFixture(server, key);
            // Only fixtures found now get a snapshot. Fixtures missing here use the current-state
            // fallback in applyCueFrame.
            if (s != null) pb.starts.put(key, currentState(s));
        }
        for (Map.Entry<String, Object> e : values.entrySet()) {
            MovingHeadSpotlightBlockEntity s = findFixture(server, e.getKey());
            if (s == null) continue;
            Map<String, Object> v = Json.obj(e.getValue());
            // A disabled "track" leaves the fixture's current tracking untouched.
            if (isDisabled(v, "track")) continue;
            String track = Json.str(v.get("track"), "");
            if (!track.isEmpty()) {
                class_243 fxPos = s.method_11016().method_46558();
                class_3218 tw = (class_3218) s.method_10997();
                // The spec is resolved relative to the fixture's own position and world. If
                // nothing matches, the fixture keeps whatever target it had.
                class_1297 target = resolveEntity(server, track, fxPos, tw);
                if (target != null) {
                    s.setTrackingTarget(target.method_5667());
                    s.setTrackOffset(0.0F, 0.0F, 0.0F);
                    s.syncToClients();
                    pb.cueTracking.add(e.getKey());
                }
            } else if (s.getTrackingTarget() != null) {
                s.setTrackingTarget(null);
                s.syncToClients();
            }
        }
        // Booleans are applied here for every fixture found, tracked or not. This is the only
        // boolean update tracked fixtures get, because applyCueFrame skips them.
        for (Map.Entry<String, Object> e : values.entrySet()) {
            MovingHeadSpotlightBlockEntity s = findFixture(server, e.getKey());
            if (s != null) {
                applyBools(s, Json.obj(e.getValue()));
                s.syncFast();
            }
        }
        pb.phase = Phase.FADE;
        pb.phaseTicks = 0;
    }

    /** Move this playback off a finished cue: hold / loop / next cue / loop-exhausted. */
    private static void advance(MinecraftServer server, Playback pb) {
        // Relies on cueIndex being in range; tickOne has just checked it.
        List<Object> cues = Json.arr(pb.active.get("cues"));
        Map<String, Object> cue = Json.obj(cues.get(pb.cueIndex));
        // Any value other than "manual", "loop" or "loopx" behaves like "auto" and moves to the
        // next cue.
        String adv = Json.str(cue.get("advance"), "auto");

        if ("manual".equals(adv)) {
            pb.phase = Phase.HOLD;
            pb.phaseTicks = 0;
            broadcastState(server);
            return;
        }
        // Repeats the same cue without end, with a fresh snapshot each time, until a control call
        // moves or stops it.
        if ("loop".equals(adv)) {
            beginCue(server, pb, cue);
            broadcastState(server);
            return;
        }
        if ("loopx".equals(adv)) {
            // Trace with repeatCount 3. The first end loads 3 and decrements to 2, then restarts.
            // The second goes 2→1 and restarts. The third goes 1→0 and falls through, so the cue
            // plays 3 times. repeatCount 1, 0 or absent plays it once.
            int n = Math.max(1, (int) Math.round(Json.num(cue.get("repeatCount"), 1.0)));
            if (pb.repeatsLeft <= 0) pb.repeatsLeft = n;
            pb.repeatsLeft--;
            if (pb.repeatsLeft > 0) {
                beginCue(server, pb, cue);
                broadcastState(server);
                return;
            }
            pb.repeatsLeft = 0;
            // exhausted → fall through to next cue / per-sequence loop wrap
        }
        pb.cueIndex++;
        // Released here as well so the end-of-sequence paths also drop this cue's targets.
        clearCueTracking(server, pb);
        if (pb.cueIndex >= cues.size()) {
            // Wrapping depends on the playback's own loop flag, not on any cue's advance mode.
            if (pb.loop) {
                pb.cueIndex = 0;
                beginCue(server, pb, Json.obj(cues.get(0)));
                broadcastState(server);
            } else {
                stopOne(server, pb);   // non-looping sequence finished → remove just it
                broadcastState(server);
            }
            return;
        }
        beginCue(server, pb, Json.obj(cues.get(pb.cueIndex)));
        broadcastState(server);
    }

    /** Release every tracking target this playback claimed (OWNED tracking only). */
    private static void clearCueTracking(MinecraftServer server, Playback pb) {
        // Only fixtures that still have some target are cleared and synced. The set is emptied
        // even for fixtures no longer found.
        for (String key : pb.cueTracking) {
            MovingHeadSpotlightBlockEntity s = findFixture(server, key);
            if (s != null && s.getTrackingTarget() != null) {
                s.setTrackingTarget(null);
                s.syncToClients();
            }
        }
        pb.cueTracking.clear();
    }

    /**
     * The array order must match the indices read in interpolate, applyMovement and resetToStart.
     */
    private static double[] currentState(MovingHeadSpotlightBlockEntity s) {
        return new double[] {
                s.getPan(), s.getTilt(), s.getBrightness(),
                s.getRed(), s.getGreen(), s.getBlue(),
                s.getBeamLength(), s.getBeamWidth()
        };
    }

    // =================================================================================
    // PUBLIC CONTROL — named forms target one sequence; a null/empty name falls back to
    // the SELECTED running sequence, then the first running one.
    // =================================================================================

    /** Start the named sequence running (adds to any already-running ones). */
    public static boolean play(MinecraftServer server, String name) {
        // An unknown name returns false and changes nothing, including the selection.
        Map<String, Object> seq = SequenceStorage.findByName(name);
        if (seq == null) return false;
        // A replay of a running name builds a fresh Playback at cue 0, unpaused, in the same map
        // slot. Only the loop flag carries over.
        Playback prior = RUNNING.get(name);
        Playback pb = new Playback(name, seq);
        // Re-starting an already-running sequence keeps its loop choice.
        pb.loop = prior != null && prior.loop;
        // The replaced run releases the tracking its cue claimed, as a stop would.
        if (prior != null) clearCueTracking(server, prior);
        RUNNING.put(name, pb);   // replaces existing if same name
        selectedName = name;
        pb.repeatsLeft = 0;
        List<Object> cues = Json.arr(pb.active.get("cues"));
        // A sequence with no cues begins an empty cue that touches no fixture. tickOne then
        // removes it on the next tick.
        beginCue(server, pb, cues.isEmpty() ? new LinkedHashMap<>() : Json.obj(cues.get(0)));
        broadcastAll(server);
        return true;
    }

    /** Stop EVERY running sequence (release tracking; leave the pose as-is). */
    public static void stop(MinecraftServer server) {
        // Iterates over a copy because stopOne removes entries from RUNNING.
        for (Playback pb : List.copyOf(RUNNING.values())) stopOne(server, pb);
        broadcastAll(server);
    }

    /** Stop ONE named sequence. */
    public static void stop(MinecraftServer server, String name) {
        // Exact name only, with no fallback to the selected sequence; a null or not-running name
        // does nothing.
        Playback pb = name == null ? null : RUNNING.get(name);
        if (pb == null) return;
        stopOne(server, pb);
        broadcastAll(server);
    }

    /** Tear down one playback and remove it from the registry. */
    private static void stopOne(MinecraftServer server, Playback pb) {
        // Fixture values are left where they are; only tracking this playback claimed is released.
        clearCueTracking(server, pb);
        pb.starts.clear();
        pb.phase = Phase.IDLE;
        pb.phaseTicks = 0;
        pb.repeatsLeft = 0;
        pb.paused = false;
        RUNNING.remove(pb.name);
    }

    /** Freeze EVERY running sequence. */
    public static void pause(MinecraftServer server) {
        for (Playback pb : List.copyOf(RUNNING.values())) pauseOne(server, pb);
    }

    /** Freeze ONE named sequence. */
    public static void pause(MinecraftServer server, String name) {
        // Uses resolve, so a null or empty name pauses the selected, else the first running
        // sequence.
        Playback pb = resolve(name);
        if (pb != null) pauseOne(server, pb);
    }

    private static void pauseOne(MinecraftServer server, Playback pb) {
        // Pausing twice is a no-op, so the second call does not reset the fade again.
        if (pb.paused) return;
        pb.paused = true;
        // Released targets are not restored on resume; they come back only when a cue is begun
        // again.
        clearCueTracking(server, pb);   // only clear the targets THIS cue set
        // During a fade, fixtures snap back to the cue-start snapshot and the tick count restarts,
        // so resume replays the whole fade. In WAIT or HOLD the pose and tick count stay as they
        // are.
        if (pb.phase == Phase.FADE) {
            resetToStart(server, pb);
            pb.phaseTicks = 0;
            DashboardServer.broadcastFixtures();
        }
    }

    /** Resume EVERY running sequence. */
    public static void resume() { for (Playback pb : RUNNING.values()) pb.paused = false; }

    /** Resume ONE named sequence. */
    public static void resume(String name) {
        Playback pb = resolve(name);
        if (pb != null) pb.paused = false;
    }

    /** Jump to a cue; on the selected running sequence. */
    public static boolean gotoCue(MinecraftServer server, int i) {
        // The null name makes resolve pick the selected, else the first running sequence.
        return gotoCue(server, null, i);
    }

    /** Jump to a cue on ONE named running sequence. */
    public static boolean gotoCue(MinecraftServer server, String name, int i) {
        Playback pb = resolve(name);
        if (pb == null) return false;
        List<Object> cues = Json.arr(pb.active.get("cues"));
        // An empty list or out-of-range index returns false and leaves the playback untouched.
        if (cues.isEmpty() || i < 0 || i >= cues.size()) return false;
        pb.cueIndex = i;
        // Jumping also unpauses and discards any loopx count, then restarts at the chosen cue.
        pb.paused = false;
        pb.repeatsLeft = 0;
        beginCue(server, pb, Json.obj(cues.get(i)));
        broadcastAll(server);
        return true;
    }

    /** Advance the selected running sequence to its next cue (clamped at the last). */
    public static boolean next(MinecraftServer server) { return next(server, null); }

    /** Advance one named running sequence to its next cue (clamped at the last). */
    public static boolean next(MinecraftServer server, String name) {
        Playback pb = resolve(name);
        if (pb == null) return false;
        List<Object> cues = Json.arr(pb.active.get("cues"));
        if (cues.isEmpty()) return false;
        // Clamped, so at the last cue this restarts that cue and still returns true. With 4 cues
        // at index 3, i stays 3.
        int i = Math.min(pb.cueIndex + 1, cues.size() - 1);
        pb.cueIndex = i;
        pb.paused = false;
        pb.repeatsLeft = 0;
        beginCue(server, pb, Json.obj(cues.get(i)));
        broadcastAll(server);
        return true;
    }

    /** PREV — step the selected running sequence back one cue (clamped at 0). */
    public static boolean prev(MinecraftServer server) { return prev(server, null); }

    /** PREV — step one named running sequence back one cue (clamped at 0). */
    public static boolean prev(MinecraftServer server, String name) {
        Playback pb = resolve(name);
        if (pb == null) return false;
        List<Object> cues = Json.arr(pb.active.get("cues"));
        if (cues.isEmpty()) return false;
        // At cue 0 this restarts cue 0 and returns true.
        int i = Math.max(0, pb.cueIndex - 1);
        pb.cueIndex = i;
        pb.paused = false;
        pb.repeatsLeft = 0;
        beginCue(server, pb, Json.obj(cues.get(i)));
        broadcastAll(server);
        return true;
    }

    /** Set loop on EVERY running sequence. */
    public static void setLoop(boolean loop) {
        // Affects only sequences running now. A later play of a name not running starts with loop
        // false.
        for (Playback pb : RUNNING.values()) pb.loop = loop;
    }

    /** Set loop on ONE named running sequence. */
    public static void setLoop(String name, boolean loop) {
        Playback pb = resolve(name);
        if (pb != null) pb.loop = loop;
    }

    /** Set the selected sequence. Plays nothing. */
    public static boolean select(String name) {
        // Checks storage only; RUNNING is untouched and nothing starts.
        if (SequenceStorage.findByName(name) == null) return false;
        selectedName = name;
        return true;
    }

    /** Keep a RUNNING sequence + selection alive across a registry rename so the
     *  live playhead never vanishes when its sequence is renamed. */
    public static void renamed(String oldName, String newName) {
        // Remove-then-put moves the entry to the end of the insertion order, so first() may
        // change. If newName is already running, that entry is replaced.
        Playback pb = RUNNING.remove(oldName);
        if (pb != null) {
            pb.name = newName;
            RUNNING.put(newName, pb);
        }
        // The selection follows the rename even when the sequence is not running.
        if (oldName.equals(selectedName)) selectedName = newName;
    }

    /** Set the selected sequence directly, without checking storage. */
    public static void setSelectedNameInternal(String name) { selectedName = name; }

    // ---- broadcasts ----------------------------------------------------------------------
    private static void broadcastState(MinecraftServer server) {
        // Used on tick-driven changes and sends no sequence list. broadcastAll below adds that for
        // control calls.
        DashboardServer.broadcastPlayback();
        SequencesSyncPacket.broadcast(server);
    }

    public static void broadcastAll(MinecraftServer server) {
        DashboardServer.broadcastSequences();
        DashboardServer.broadcastPlayback();
        SequencesSyncPacket.broadcast(server);
    }

    // ---------------------------------------------------------------------------------
    // STATIC CUE APPLY — instant snap, no tracking claimed
    // ---------------------------------------------------------------------------------

    public static int applyCueLive(MinecraftServer server, Map<String, Object> cue) {
        // Snaps every present, enabled field at once, without a Playback, fade or snapshot.
        // Tracking set here is not recorded in any cueTracking set, so no playback releases it.
        // The result is the number of fixtures found.
        if (server == null || cue == null) return 0;
        int count = 0;
        Map<String, Object> cv = Json.obj(cue.get("values"));
        for (Map.Entry<String, Object> e : cv.entrySet()) {
            String key = e.getKey();
            MovingHeadSpotlightBlockEntity s = findFixture(server, key);
            if (s == null) continue;
            Map<String, Object> v = Json.obj(e.getValue());
            // Pan and tilt use setPan/setTilt here, whereas fades and patterns use the Immediate
            // setters.
            if (!isDisabled(v, "pan") && v.containsKey("pan")) s.setPan((float) Json.num(v.get("pan"), s.getPan()));
            if (!isDisabled(v, "tilt") && v.containsKey("tilt")) s.setTilt((float) Json.num(v.get("tilt"), s.getTilt()));
            if (!isDisabled(v, "brightness") && v.containsKey("brightness")) s.setBrightness((float) Json.num(v.get("brightness"), s.getBrightness()));
            if (v.containsKey("red") || v.containsKey("green") || v.containsKey("blue")) {
                float r = !isDisabled(v, "red") ? (float) Json.num(v.get("red"), s.getRed()) : s.getRed();
                float g = !isDisabled(v, "green") ? (float) Json.num(v.get("green"), s.getGreen()) : s.getGreen();
                float b = !isDisabled(v, "blue") ? (float) Json.num(v.get("blue"), s.getBlue()) : s.getBlue();
                s.setColor(r, g, b);
            }
            if (!isDisabled(v, "beamLength") && v.containsKey("beamLength")) s.setBeamLength((float) Json.num(v.get("beamLength"), s.getBeamLength()));
            if (!isDisabled(v, "beamWidth") && v.containsKey("beamWidth")) s.setBeamWidth((float) Json.num(v.get("beamWidth"), s.getBeamWidth()));
            applyBools(s, v);
            // Tracking follows the beginCue rules: a non-empty spec that resolves sets the target,
            // and an empty spec clears it.
            if (!isDisabled(v, "track")) {
                String track = Json.str(v.get("track"), "");
                if (!track.isEmpty()) {
                    class_1297 tgt = resolveEntity(server, track, s.method_11016().method_46558(), (class_3218) s.method_10997());
                    if (tgt != null) { s.setTrackingTarget(tgt.method_5667()); s.setTrackOffset(0.0F, 0.0F, 0.0F); }
                } else if (s.getTrackingTarget() != null) s.setTrackingTarget(null);
            }
            // Each found fixture is synced once, whatever changed.
            s.syncToClients();
            count++;
        }
        return count;
    }

    // ---------------------------------------------------------------------------------
    // UTILITIES
    // ---------------------------------------------------------------------------------

    public static MovingHeadSpotlightBlockEntity findFixture(MinecraftServer server, String key) {
        // A key is a dimension id followed by x:y:z, and the id may itself contain colons, so the
        // last three parts are coordinates and the rest are joined back together. For example,
        // "ns:stage:10:64:-3" gives dimension "ns:stage" at 10, 64, -3.
        if (server == null || key == null) return null;
        try {
            String[] parts = key.split(":");
            // Fewer than four parts cannot hold an id plus three coordinates.
            if (parts.length < 4) return null;
            int x = Integer.parseInt(parts[parts.length - 3]);
            int y = Integer.parseInt(parts[parts.length - 2]);
            int z = Integer.parseInt(parts[parts.length - 1]);
            String dim = String.join(":", Arrays.copyOf(parts, parts.length - 3));
            class_3218 world = server.method_3847(
                    class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(dim)));
            if (world == null) return null;
            class_2586 be = world.method_8321(new class_2338(x, y, z));
            return (be instanceof MovingHeadSpotlightBlockEntity s) ? s : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    public static class_3222 resolvePlayer(MinecraftServer server, String spec) {
        if (server == null || spec == null) return null;
        // The spec is first tried as a name through server.method_3760(). A non-null result wins
        // over selector parsing.
        class_3222 named = server.method_3760().method_14566(spec);
        if (named != null) return named;
        // Only specs starting with "@" are parsed as selectors; other unmatched names give null.
        if (!spec.startsWith("@")) return null;
        try {
            class_2300 selector =
                    new class_2303(new StringReader(spec), true)
                            .method_9882();
            // The selector is evaluated from server.method_3739(), and the first match that is a
            // class_3222 is returned. Non-matching entities are skipped.
            for (class_1297 e : selector.method_9816(server.method_3739())) {
                if (e instanceof class_3222 p) return p;
            }
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    public static class_1297 resolveEntity(MinecraftServer server, String spec) {
        if (server == null || spec == null) return null;
        class_3222 named = server.method_3760().method_14566(spec);
        if (named != null) return named;
        if (!spec.startsWith("@")) return null;
        try {
            class_2300 selector =
                    new class_2303(new StringReader(spec), true)
                            .method_9882();
            // Like resolvePlayer, but any entity type qualifies and the first match is returned.
            List<? extends class_1297> matches = selector.method_9816(server.method_3739());
            return matches.isEmpty() ? null : matches.get(0);
        } catch (Exception ignored) {
            return null;
        }
    }

    public static class_1297 resolveEntity(MinecraftServer server, String spec,
                                                  class_243 sourcePos, class_3218 sourceWorld) {
        // All four arguments are required; any null gives null.
        if (server == null || spec == null || sourcePos == null || sourceWorld == null) return null;
        class_3222 named = server.method_3760().method_14566(spec);
        if (named != null) return named;
        if (!spec.startsWith("@")) return null;
        try {
            class_2300 selector =
                    new class_2303(new StringReader(spec), true)
                            .method_9882();
            // Evaluate the selector from the fixture's position and world.
            List<? extends class_1297> matches = selector.method_9816(server.method_3739()
                    .method_9208(sourcePos)
                    .method_9227(sourceWorld));
            return matches.isEmpty() ? null : matches.get(0);
        } catch (Exception ignored) {
            return null;
        }
    }

    /** Snap one playback's fixtures back to their per-cue START pose (pause). */
    private static void resetToStart(MinecraftServer server, Playback pb) {
        // All eight fields are written, whatever the cue sets or disables, with pan normalized and
        // tilt clamped. Fixtures not found are skipped.
        for (Map.Entry<String, double[]> e : pb.starts.entrySet()) {
            MovingHeadSpotlightBlockEntity s = findFixture(server, e.getKey());
            if (s == null) continue;
            double[] st = e.getValue();
            s.setPanImmediate(normalizePan((float) st[0]));
            s.setTiltImmediate(clampTilt((float) st[1]));
            s.setBrightness((float) st[2]);
            s.setColor((float) st[3], (float) st[4], (float) st[5]);
            s.setBeamLength((float) st[6]);
            s.setBeamWidth((float) st[7]);
            s.syncFast();
        }
    }

    private static float lerpAngle(float a, float b, float t) {
        // delta is the signed shortest turn in [-180, 180). Trace a=350, b=10: (-340+540)%360=200,
        // minus 180 gives 20. At t=0.5 the result is 360, normalized to 0.
        float delta = ((b - a) % 360.0F + 540.0F) % 360.0F - 180.0F;
        return normalizePan(a + delta * t);
    }

    private static float normalizePan(float p) {
        // Adding 360 before the second % makes negatives wrap. -35 becomes 325, and 370 becomes
        // 10.
        return ((p % 360.0F) + 360.0F) % 360.0F;
    }

    private static float clampTilt(float t) {
        // Tilt is limited to ±135 degrees.
        return Math.max(-135.0F, Math.min(135.0F, t));
    }
}
