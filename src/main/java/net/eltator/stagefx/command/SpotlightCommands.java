/*
 * Implements the /movinghead and /mh admin commands, whose handlers mostly read or change Moving
 * Head Spotlight block entities. A static map holds one insertion-ordered position set per source
 * UUID. The select, deselect, alias and group handlers fill that set, and the bulk handlers turn
 * it into live block entities through getTargetSpotlights, using the player's raycast target when
 * the set is empty. Most setters are followed by syncToClients on each changed spotlight. Alias,
 * group, master-intensity and sequence commands hand storage and playback to static helper
 * classes. Most handlers reply with a text message and return 1 or 0, while a few return counts or
 * percentages.
 */
package net.eltator.stagefx.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.eltator.stagefx.block.ModBlocks;
import net.eltator.stagefx.block.MovingHeadSpotlightBlock;
import net.eltator.stagefx.blockentity.MovingHeadSpotlightBlockEntity;
import net.eltator.stagefx.network.SequencesSyncPacket;
import net.eltator.stagefx.sequence.SequencePlayback;
import net.eltator.stagefx.sequence.SequenceStorage;
import net.eltator.stagefx.util.Json;
import net.eltator.stagefx.util.MasterIntensity;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2277;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3215;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

/**
 * Admin command tree below {@code /mh}. Commands act on a per-player
 * <em>selection set</em> of world positions. Players select by targeting or by
 * coordinates; command-block sources require explicit coordinate selection.
 * Root is available at both {@code /movinghead} and {@code /mh}.
 *
 * <pre>
 *   /mh create                         place a spotlight on the targeted face (foot = hit side)
 *   /mh create &lt;x,y,z&gt;                 place a spotlight with foot UP (command block)
 *   /mh select                         select the targeted spotlight
 *   /mh select all                     select every spotlight in loaded chunks nearby
 *   /mh select nearby &lt;radius&gt;         select every spotlight within r blocks of you
 *   /mh select &lt;x,y,z&gt;                 select the spotlight at the position
 *   /mh select &lt;alias&gt;                 select the spotlight with that alias
 *   /mh deselect                       remove targeted spotlight from selection
 *   /mh deselect all                   clear the whole selection
 *   /mh list                           show the current selection (with coords)
 *   /mh rotate &lt;pan&gt; [tilt]            set pan/tilt for selection
 *   /mh color &lt;r&gt; &lt;g&gt; &lt;b&gt;          set RGB (0-255 each) for selection
 *   /mh brightness &lt;amount&gt;            set brightness (0-1) for selection
 *   /mh master [&lt;percent&gt;]             get / set global master brightness (0-100)
 *   /mh beam &lt;length&gt; &lt;width&gt;         set beam length/width for selection
 *   /mh toggle                         toggle on/off for selection
 *   /mh target &lt;x,y,z&gt;                 physically aim selection at world point
 *   /mh target &lt;player|entity&gt;         physically aim selection at entity
 *   /mh core                           toggle 3D beam-core cone on selection
 *   /mh rotation &lt;0-270&gt;               set rotation for selection
 *   /mh invertPan                      toggle pan-axis inversion on selection
 *   /mh invertTilt                     toggle tilt-axis inversion on selection
 *   /mh track &lt;entity&gt; [offsets]       start tracking an entity with selection
 *   /mh untrack                        stop tracking for selection
 *   /mh status                         show detailed state of the target spotlights
 *   /mh group create|delete|add|remove|list|show|select
 *   /mh alias set|remove|list|clear
 * </pre>
 */
public final class SpotlightCommands {

    /** Per-player (or per-console) selections, keyed by the source's UUID. */
    private static final Map<UUID, LinkedHashSet<class_2338>> SELECTIONS = new HashMap<>();
    /**
     * Key for any source whose entity is not a player: the console, command blocks and entities
     * run through execute. All of these share one selection set.
     */
    private static final UUID CONSOLE_UUID = new UUID(0L, 0L);

    /**
     * Creates the set on first use, so callers always get a live, mutable set that stays in
     * SELECTIONS. Adding to it or clearing it changes the stored selection directly, and those
     * changes carry over to the next command from the same player.
     */
    private static LinkedHashSet<class_2338> getSelection(class_3222 player) {
        return SELECTIONS.computeIfAbsent(player.method_5667(), k -> new LinkedHashSet<>());
    }

    /**
     * Resolves the same map from a command source. A player source uses the player's UUID, so this
     * overload and the player overload return the same set for that player. Every non-player
     * source falls back to the CONSOLE_UUID entry.
     */
    private static LinkedHashSet<class_2338> getSelection(class_2168 src) {
        UUID id = src.method_9228() instanceof class_3222 p ? p.method_5667() : CONSOLE_UUID;
        return SELECTIONS.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    /**
     * Picks the world that positions are resolved in. A player source uses the player's own world
     * and any other source uses the source's world. Every handler that looks up spotlights, builds
     * alias keys or records cues goes through this.
     */
    private static class_1937 worldFor(class_2168 src) {
        return src.method_9228() instanceof class_3222 p ? p.method_51469() : src.method_9225();
    }

    /** The positions a player currently has selected. */
    public static List<class_2338> selectedPositions(class_3222 player) {
        // Returns a copy, so callers cannot change the stored selection. getOrDefault avoids
        // adding an empty map entry for a player who never selected anything. It also gives an
        // empty list rather than null.
        return new ArrayList<>(SELECTIONS.getOrDefault(player.method_5667(), new LinkedHashSet<>()));
    }

    /**
     * Registers the same tree twice, once under each root name. Both roots therefore offer
     * identical subcommands that call the same handlers.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        registerRoot(dispatcher, "movinghead");
        registerRoot(dispatcher, "mh");
    }

    /**
     * Builds the full tree under the literal passed in. It is called once per root name.
     */
    private static void registerRoot(CommandDispatcher<class_2168> dispatcher, String rootName) {
        // The requires check sits on the root, so it gates every subcommand at once. Brigadier
        // enforces the argument bounds while parsing: pan -360..360, tilt -135..135, colour
        // 0..255, brightness 0..1, master 0..100, beam length 1..64 and width 0.1..8, radius
        // 1..256, rotation 0..270 and goto index at least 1. The handlers therefore do not
        // re-check them. An optional trailing argument is a node that executes on its own plus a
        // child that also executes. For example, rotate with only a pan passes tilt 0, and track
        // without offsets passes 0, 0, 0.
        dispatcher.register(class_2170.method_9247(rootName)
            .requires(src -> class_2170.field_31839.method_75022(src.method_75037()))
            // /mh create [x,y,z]
            .then(class_2170.method_9247("create")
                .executes(ctx -> cmdCreate(ctx.getSource()))
                .then(class_2170.method_9244("pos", class_2277.method_9737())
                    .executes(ctx -> cmdCreateAt(ctx.getSource(),
                        class_2277.method_9736(ctx, "pos")))))
            // /mh select              — target raycast
            // /mh select all          — all spotlights in loaded chunks nearby
            // /mh select nearby <r>   — all spotlights within radius r
            // /mh select <x,y,z>      — exact position
            // /mh select <alias>      — spotlight with that alias
            .then(class_2170.method_9247("select")
                .executes(ctx -> cmdSelect(ctx.getSource()))
                .then(class_2170.method_9244("pos", class_2277.method_9737())
                    .executes(ctx -> cmdSelectAt(ctx.getSource(),
                        class_2277.method_9736(ctx, "pos"))))
                .then(class_2170.method_9247("all")
                    .executes(ctx -> cmdSelectAll(ctx.getSource())))
                .then(class_2170.method_9247("nearby")
                    .then(class_2170.method_9244("radius", FloatArgumentType.floatArg(1f, 256f))
                        .executes(ctx -> cmdSelectNearby(ctx.getSource(),
                            FloatArgumentType.getFloat(ctx, "radius")))))
                .then(class_2170.method_9244("alias", StringArgumentType.word())
                    .executes(ctx -> cmdSelectAlias(ctx.getSource(),
                        StringArgumentType.getString(ctx, "alias")))))
            // /mh deselect
            // /mh deselect all
            .then(class_2170.method_9247("deselect")
                .executes(ctx -> cmdDeselect(ctx.getSource()))
                .then(class_2170.method_9247("all")
                    .executes(ctx -> cmdDeselectAll(ctx.getSource()))))
            // /mh list
            .then(class_2170.method_9247("list")
                .executes(ctx -> cmdList(ctx.getSource())))
            // /mh rotate <pan> [tilt]
            .then(class_2170.method_9247("rotate")
                .then(class_2170.method_9244("pan", FloatArgumentType.floatArg(-360f, 360f))
                    .executes(ctx -> cmdRotate(ctx.getSource(),
                        FloatArgumentType.getFloat(ctx, "pan"), 0f))
                    .then(class_2170.method_9244("tilt", FloatArgumentType.floatArg(-135f, 135f))
                        .executes(ctx -> cmdRotate(ctx.getSource(),
                            FloatArgumentType.getFloat(ctx, "pan"),
                            FloatArgumentType.getFloat(ctx, "tilt"))))))
            // /mh color <r> <g> <b>
            .then(class_2170.method_9247("color")
                .then(class_2170.method_9244("r", IntegerArgumentType.integer(0, 255))
                    .then(class_2170.method_9244("g", IntegerArgumentType.integer(0, 255))
                        .then(class_2170.method_9244("b", IntegerArgumentType.integer(0, 255))
                            .executes(ctx -> cmdColor(ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "r"),
                                IntegerArgumentType.getInteger(ctx, "g"),
                                IntegerArgumentType.getInteger(ctx, "b")))))))
            // /mh brightness <amount>
            .then(class_2170.method_9247("brightness")
                .then(class_2170.method_9244("value", FloatArgumentType.floatArg(0f, 1f))
                    .executes(ctx -> cmdBrightness(ctx.getSource(),
                        FloatArgumentType.getFloat(ctx, "value")))))
            // /mh master [<percent>] — get / set the global master dimmer
            .then(class_2170.method_9247("master")
                .executes(ctx -> cmdMasterGet(ctx.getSource()))
                .then(class_2170.method_9244("percent", FloatArgumentType.floatArg(0f, 100f))
                    .executes(ctx -> cmdMasterSet(ctx.getSource(),
                        FloatArgumentType.getFloat(ctx, "percent")))))
            // /mh beam <length> <width>
            .then(class_2170.method_9247("beam")
                .then(class_2170.method_9244("length", FloatArgumentType.floatArg(1f, 64f))
                    .then(class_2170.method_9244("width", FloatArgumentType.floatArg(0.1f, 8f))
                        .executes(ctx -> cmdBeam(ctx.getSource(),
                            FloatArgumentType.getFloat(ctx, "length"),
                            FloatArgumentType.getFloat(ctx, "width"))))))
            // /mh toggle
            .then(class_2170.method_9247("toggle")
                .executes(ctx -> cmdToggle(ctx.getSource())))
            // /mh target <x,y,z>
            // /mh target <entity (player or otherwise)>
            .then(class_2170.method_9247("target")
                .then(class_2170.method_9244("pos", class_2277.method_9737())
                    .executes(ctx -> cmdTarget(ctx.getSource(),
                        class_2277.method_9736(ctx, "pos"))))
                .then(class_2170.method_9244("target", class_2186.method_9309())
                    .executes(ctx -> cmdTargetEntity(ctx.getSource(),
                        class_2186.method_9313(ctx, "target")))))
            // /mh core
            .then(class_2170.method_9247("core")
                .executes(ctx -> cmdCore(ctx.getSource())))
            // /mh rotation <degrees>
            .then(class_2170.method_9247("rotation")
                .then(class_2170.method_9244("degrees", IntegerArgumentType.integer(0, 270))
                    .executes(ctx -> cmdRotation(ctx.getSource(),
                        IntegerArgumentType.getInteger(ctx, "degrees")))))
            // /mh invertPan
            .then(class_2170.method_9247("invertPan")
                .executes(ctx -> cmdInvertPan(ctx.getSource())))
            // /mh invertTilt
            .then(class_2170.method_9247("invertTilt")
                .executes(ctx -> cmdInvertTilt(ctx.getSource())))
            // /mh track <entity> [offsetX offsetY offsetZ]
            .then(class_2170.method_9247("track")
                .then(class_2170.method_9244("target", class_2186.method_9309())
                    .executes(ctx -> cmdTrack(ctx.getSource(),
                        class_2186.method_9313(ctx, "target"), 0f, 0f, 0f))
                    .then(class_2170.method_9244("offsetX", FloatArgumentType.floatArg(-64f, 64f))
                        .then(class_2170.method_9244("offsetY", FloatArgumentType.floatArg(-64f, 64f))
                            .then(class_2170.method_9244("offsetZ", FloatArgumentType.floatArg(-64f, 64f))
                                .executes(ctx -> cmdTrack(ctx.getSource(),
                                    class_2186.method_9313(ctx, "target"),
                                    FloatArgumentType.getFloat(ctx, "offsetX"),
                                    FloatArgumentType.getFloat(ctx, "offsetY"),
                                    FloatArgumentType.getFloat(ctx, "offsetZ"))))))))
            // /mh untrack
            .then(class_2170.method_9247("untrack")
                .executes(ctx -> cmdUntrack(ctx.getSource())))
            // /mh status
            .then(class_2170.method_9247("status")
                .executes(ctx -> cmdStatus(ctx.getSource())))
            // /mh group …
            .then(class_2170.method_9247("group")
                .then(class_2170.method_9247("create")
                    .then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(ctx -> cmdGroupCreate(ctx.getSource(),
                            StringArgumentType.getString(ctx, "name")))))
                .then(class_2170.method_9247("delete")
                    .then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(ctx -> cmdGroupDelete(ctx.getSource(),
                            StringArgumentType.getString(ctx, "name")))))
                .then(class_2170.method_9247("add")
                    .then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(ctx -> cmdGroupAdd(ctx.getSource(),
                            StringArgumentType.getString(ctx, "name")))))
                .then(class_2170.method_9247("remove")
                    .then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(ctx -> cmdGroupRemove(ctx.getSource(),
                            StringArgumentType.getString(ctx, "name")))))
                .then(class_2170.method_9247("list")
                    .executes(ctx -> cmdGroupList(ctx.getSource())))
                .then(class_2170.method_9247("show")
                    .then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(ctx -> cmdGroupShow(ctx.getSource(),
                            StringArgumentType.getString(ctx, "name")))))
                .then(class_2170.method_9247("select")
                    .then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(ctx -> cmdGroupSelect(ctx.getSource(),
                            StringArgumentType.getString(ctx, "name"))))))
            // /mh alias …
            .then(class_2170.method_9247("alias")
                .then(class_2170.method_9247("set")
                    .then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(ctx -> cmdAliasSet(ctx.getSource(),
                            StringArgumentType.getString(ctx, "name")))))
                .then(class_2170.method_9247("remove")
                    .then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(ctx -> cmdAliasRemove(ctx.getSource(),
                            StringArgumentType.getString(ctx, "name")))))
                .then(class_2170.method_9247("list")
                    .executes(ctx -> cmdAliasList(ctx.getSource())))
                .then(class_2170.method_9247("clear")
                    .executes(ctx -> cmdAliasClear(ctx.getSource()))))
            // /mh desk — open the sequence control desk GUI (sends JSON to client)
            .then(class_2170.method_9247("desk")
                .executes(ctx -> cmdDesk(ctx.getSource())))
            // /mh sequence … — sequence management + playback control
            .then(class_2170.method_9247("sequence")
                .then(class_2170.method_9247("list")
                    .executes(ctx -> cmdSeqList(ctx.getSource())))
                .then(class_2170.method_9247("create")
                    .then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(ctx -> cmdSeqCreate(ctx.getSource(),
                            StringArgumentType.getString(ctx, "name")))))
                .then(class_2170.method_9247("delete")
                    .then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(ctx -> cmdSeqDelete(ctx.getSource(),
                            StringArgumentType.getString(ctx, "name")))))
                .then(class_2170.method_9247("rename")
                    .then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(ctx -> cmdSeqRename(ctx.getSource(),
                            StringArgumentType.getString(ctx, "name")))))
                .then(class_2170.method_9247("play")
                    .then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(ctx -> cmdSeqPlay(ctx.getSource(),
                            StringArgumentType.getString(ctx, "name")))))
                .then(class_2170.method_9247("stop")
                    .executes(ctx -> cmdSeqStop(ctx.getSource()))
                    .then(class_2170.method_9244("sequence", StringArgumentType.word())
                        .executes(ctx -> cmdSeqStopOne(ctx.getSource(),
                            StringArgumentType.getString(ctx, "sequence")))))
                .then(class_2170.method_9247("pause")
                    .executes(ctx -> cmdSeqPause(ctx.getSource()))
                    .then(class_2170.method_9244("sequence", StringArgumentType.word())
                        .executes(ctx -> cmdSeqPauseOne(ctx.getSource(),
                            StringArgumentType.getString(ctx, "sequence")))))
                .then(class_2170.method_9247("resume")
                    .executes(ctx -> cmdSeqResume(ctx.getSource()))
                    .then(class_2170.method_9244("sequence", StringArgumentType.word())
                        .executes(ctx -> cmdSeqResumeOne(ctx.getSource(),
                            StringArgumentType.getString(ctx, "sequence")))))
                .then(class_2170.method_9247("next")
                    .executes(ctx -> cmdSeqNext(ctx.getSource()))
                    .then(class_2170.method_9244("sequence", StringArgumentType.word())
                        .executes(ctx -> cmdSeqNextOne(ctx.getSource(),
                            StringArgumentType.getString(ctx, "sequence")))))
                .then(class_2170.method_9247("prev")
                    .executes(ctx -> cmdSeqPrev(ctx.getSource()))
                    .then(class_2170.method_9244("sequence", StringArgumentType.word())
                        .executes(ctx -> cmdSeqPrevOne(ctx.getSource(),
                            StringArgumentType.getString(ctx, "sequence")))))
                .then(class_2170.method_9247("goto")
                    .then(class_2170.method_9244("index", IntegerArgumentType.integer(1))
                        .executes(ctx -> cmdSeqGoto(ctx.getSource(),
                            IntegerArgumentType.getInteger(ctx, "index")))
                        .then(class_2170.method_9244("sequence", StringArgumentType.word())
                            .executes(ctx -> cmdSeqGoto(ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "index"),
                                StringArgumentType.getString(ctx, "sequence"))))))
                .then(class_2170.method_9247("loop")
                    .then(class_2170.method_9244("state", BoolArgumentType.bool())
                        .executes(ctx -> cmdSeqLoop(ctx.getSource(),
                            BoolArgumentType.getBool(ctx, "state")))
                        .then(class_2170.method_9244("sequence", StringArgumentType.word())
                            .executes(ctx -> cmdSeqLoop(ctx.getSource(),
                                BoolArgumentType.getBool(ctx, "state"),
                                StringArgumentType.getString(ctx, "sequence"))))))
                .then(class_2170.method_9247("select")
                    .then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(ctx -> cmdSeqSelect(ctx.getSource(),
                            StringArgumentType.getString(ctx, "name")))))
                .then(class_2170.method_9247("state")
                    .executes(ctx -> cmdSeqState(ctx.getSource())))
                .then(class_2170.method_9247("addcue")
                    .executes(ctx -> cmdSeqAddCue(ctx.getSource())))));
    }

    /**
     * Raycasts from the player and returns the block entity at the hit position only when it is a
     * spotlight. Each failure sends its own error text and returns null, so callers only need to
     * stop when they see null. Non-player sources are refused before any raycast.
     */
    private static MovingHeadSpotlightBlockEntity getTargetedSpotlight(class_2168 src) {
        if (src.method_9228() instanceof class_3222 player) {
            class_239 hit = player.method_5745(128.0, 0.0F, false);
            // A result of any kind other than field_1332 is rejected here. The cast to class_3965
            // a few lines down relies on this check.
            if (hit.method_17783() != class_239.class_240.field_1332) {
                src.method_9213(class_2561.method_43470("Look directly at a Moving Head Spotlight block."));
                return null;
            }
            class_2338 pos = ((class_3965) hit).method_17777();
            class_2586 be = player.method_51469().method_8321(pos);
            if (be instanceof MovingHeadSpotlightBlockEntity spotlight) return spotlight;
            src.method_9213(class_2561.method_43470("That block is not a Moving Head Spotlight. Look at the spotlight block itself."));
            return null;
        } else {
            src.method_9213(class_2561.method_43470("This command must be run by a player."));
            return null;
        }
    }

    /**
     * Returns null both when the position has no block entity and when its block entity is of
     * another type. Callers treat null as missing or skip that position.
     */
    private static MovingHeadSpotlightBlockEntity getSpotlightAt(class_1937 world, class_2338 pos) {
        class_2586 be = world.method_8321(pos);
        return be instanceof MovingHeadSpotlightBlockEntity s ? s : null;
    }

    // ── Shared helper: resolve selection or targeted spotlight ────────

    /**
     * Returns the list of target spotlights: if the source has a selection use that,
     * otherwise fall back to the targeted spotlight. Returns {@code null} (and sends
     * an error) if nothing is found.
     */
    private static List<MovingHeadSpotlightBlockEntity> getTargetSpotlights(class_2168 src) {
        class_1937 world = worldFor(src);
        LinkedHashSet<class_2338> sel = getSelection(src);
        // A non-empty selection always wins, even when the player is looking at a different
        // spotlight. The raycast fallback is reached only with an empty selection.
        if (!sel.isEmpty()) {
            List<MovingHeadSpotlightBlockEntity> list = new ArrayList<>();
            for (class_2338 pos : sel) {
                MovingHeadSpotlightBlockEntity s = getSpotlightAt(world, pos);
                // Positions whose spotlight is gone are skipped quietly, so the list can be
                // shorter than the selection. The selection itself is not pruned, and a later list
                // command still shows those entries as missing.
                if (s != null) list.add(s);
            }
            // The command fails only when every selected position is missing. A single surviving
            // spotlight is enough to continue.
            if (list.isEmpty()) {
                src.method_9213(class_2561.method_43470("None of the selected spotlights exist anymore."));
                return null;
            }
            return list;
        }
        // No selection — requires a player for raycasting.
        if (!(src.method_9228() instanceof class_3222)) {
            src.method_9213(class_2561.method_43470("No spotlight selected. From console/command blocks "
                + "select first with /mh select <x> <y> <z> (or \"all\" / \"nearby <r>\")."));
            return null;
        }
        // The raycast fallback yields at most one spotlight. It is wrapped in an immutable List.of
        // so callers can loop over it the same way as a selection.
        MovingHeadSpotlightBlockEntity single = getTargetedSpotlight(src);
        return single == null ? null : List.of(single);
    }

    /**
     * Returns the center of the spotlight's block as a double[3] {x, y, z}.
     */
    private static double[] emissionPoint(MovingHeadSpotlightBlockEntity be) {
        class_2338 p = be.method_11016();
        return new double[]{ p.method_10263() + 0.5, p.method_10264() + 0.5, p.method_10260() + 0.5 };
    }

    /**
     * Compute the pan/tilt angles that aim the given spotlight at a world point.
     * Accounts for the foot direction. Clamps tilt to ±135°.
     *
     * @param be         the spotlight block entity
     * @param targetPos  world position to aim at
     * @return           float[2] = { pan, tilt }
     */
    private static float[] computePanTilt(MovingHeadSpotlightBlockEntity be, class_243 targetPos) {
        double[] emit = emissionPoint(be);
        // World-space direction from emission point to target
        double wdx = targetPos.method_10216() - emit[0];
        double wdy = targetPos.method_10214() - emit[1];
        double wdz = targetPos.method_10215() - emit[2];

        // Transform world direction into the spotlight's local space, depending on the foot.
        class_2350 foot = be.getFoot();
        double ldx, ldy, ldz;
        switch (foot) {
            case field_11036 -> { ldx = wdx;  ldy =  wdz;  ldz = -wdy; }
            case field_11033 -> { ldx = wdx;  ldy = -wdz;  ldz =  wdy; }
            case field_11035 -> { ldx = -wdx; ldy =  wdy;  ldz = -wdz; }
            case field_11043 -> { ldx = wdx;  ldy =  wdy;  ldz =  wdz; }
            case field_11034 -> { ldx =  wdz; ldy =  wdy;  ldz = -wdx; }
            case field_11039 -> { ldx = -wdz; ldy =  wdy;  ldz =  wdx; }
            default          -> { ldx = wdx;  ldy =  wdy;  ldz =  wdz; }
        }

        double horizDist = Math.sqrt(ldx * ldx + ldz * ldz);
        float pan = (float) Math.toDegrees(Math.atan2(ldx, ldz));
        float tilt = (float) Math.toDegrees(Math.atan2(-ldy, horizDist));

        // Clamp tilt to ±135°
        tilt = Math.max(-135f, Math.min(135f, tilt));

        return new float[]{ pan, tilt };
    }

    // ── /mh select  (targeted block) ──────────────────────────────────

    private static int cmdSelect(class_2168 src) {
        // Uses the same raycast as getTargetedSpotlight but adds the hit position to the player's
        // own set instead of returning the block entity. It returns 1 both when the position is
        // new and when it was already selected. It returns 0 only for a missed raycast, a wrong
        // block type or a non-player source.
        if (src.method_9228() instanceof class_3222 player) {
            class_239 hit = player.method_5745(128.0, 0.0F, false);
            if (hit.method_17783() != class_239.class_240.field_1332) {
                src.method_9213(class_2561.method_43470("Look at a Moving Head Spotlight to select it."));
                return 0;
            }
            class_2338 pos = ((class_3965) hit).method_17777();
            class_2586 be = player.method_51469().method_8321(pos);
            if (!(be instanceof MovingHeadSpotlightBlockEntity)) {
                src.method_9213(class_2561.method_43470("That block is not a Moving Head Spotlight."));
                return 0;
            }
            LinkedHashSet<class_2338> sel = getSelection(player);
            // LinkedHashSet.add returns false for a duplicate. Re-selecting a spotlight therefore
            // keeps its original place in the order and only changes the reply.
            if (sel.add(pos)) {
                // The size is read now and captured, because the reply is built by a supplier
                // lambda that needs an effectively final value.
                int n = sel.size();
                src.method_9226(() -> class_2561.method_43470("§aSelected spotlight at §f" + pos.method_23854()
                    + " §a(" + n + " total)"), false);
            } else {
                src.method_9226(() -> class_2561.method_43470("§eThat spotlight is already selected."), false);
            }
            return 1;
        }
        src.method_9213(class_2561.method_43470("Cannot look at a block from console/command blocks. "
            + "Use /mh select <x> <y> <z> instead."));
        return 0;
    }

    // ── /mh select <x,y,z>  (exact block position) ────────────────────

    private static int cmdSelectAt(class_2168 src, class_243 targetPos) {
        // Works from any source, which makes it the selection route for console and command
        // blocks. It checks that a spotlight exists at the converted block position in worldFor's
        // world before adding anything. Unlike cmdSelect, it gives the same reply whether or not
        // the position was already selected.
        class_1937 world = worldFor(src);
        class_2338 pos = class_2338.method_49638(targetPos);
        MovingHeadSpotlightBlockEntity s = getSpotlightAt(world, pos);
        if (s == null) {
            src.method_9213(class_2561.method_43470("No Moving Head Spotlight at " + pos.method_23854() + "."));
            return 0;
        }
        LinkedHashSet<class_2338> sel = getSelection(src);
        // A duplicate is ignored by the set. The total in the reply then stays unchanged.
        sel.add(pos);
        int n = sel.size();
        src.method_9226(() -> class_2561.method_43470("§aSelected spotlight at §f" + pos.method_23854()
            + " §a(" + n + " total)"), false);
        return 1;
    }

    // ── /mh select all ────────────────────────────────────────────────

    private static int cmdSelectAll(class_2168 src) {
        // Scans a square of chunk columns around the source, 32 on each side plus the centre,
        // which is 65 by 65 = 4225 columns. Every spotlight block entity in the accepted columns
        // is added to the selection. found counts only positions that were not yet selected, so
        // repeating the command reports no new spotlights while the total stays the same.
        class_1937 world = worldFor(src);
        LinkedHashSet<class_2338> sel = getSelection(src);
        int found = 0;
        // Iterate all loaded chunks around the source position.
        class_3215 chunkManager = ((class_3218) world).method_14178();
        // Scan a generous radius of chunks (512 blocks / 16 = 32 in each direction).
        int viewDist = 32;
        class_243 origin = src.method_9222();
        // Flooring and then shifting right by 4 divides by 16 and rounds toward negative infinity.
        // For example, x = 37.9 gives 37 >> 4 = 2, and x = -0.5 gives -1 >> 4 = -1, so negative
        // coordinates stay in the column just below zero rather than being truncated to 0.
        int cx = (int) Math.floor(origin.method_10216()) >> 4;
        int cz = (int) Math.floor(origin.method_10215()) >> 4;
        for (int chunkX = cx - viewDist; chunkX <= cx + viewDist; chunkX++) {
            for (int chunkZ = cz - viewDist; chunkZ <= cz + viewDist; chunkZ++) {
                // Only columns that pass method_12123 are fetched. Other columns in the square are
                // skipped without being read.
                if (chunkManager.method_12123(chunkX, chunkZ)) {
                    // Any exception while reading one column is swallowed. The scan then moves on,
                    // and spotlights found in other columns still count.
                    try {
                        class_2818 chunk = chunkManager.method_21730(chunkX, chunkZ);
                        if (chunk != null) {
                            for (Map.Entry<class_2338, class_2586> entry :
                                    chunk.method_12214().entrySet()) {
                                // The map in each column is keyed by position, so the key is added
                                // to the selection as it is. The type check on the value keeps
                                // other block entities out.
                                if (entry.getValue() instanceof MovingHeadSpotlightBlockEntity) {
                                    if (sel.add(entry.getKey())) found++;
                                }
                            }
                        }
                    } catch (Exception ignored) {}
                }
            }
        }
        // Copied into effectively final locals because the reply lambdas cannot capture the
        // counter that the loop changed.
        int totalFound = found;
        int totalSel = sel.size();
        if (totalFound == 0) {
            src.method_9226(() -> class_2561.method_43470("§eNo spotlights found in loaded chunks."), false);
        } else {
            src.method_9226(() -> class_2561.method_43470("§aSelected §f" + totalFound
                + " §anew spotlight(s) §a(" + totalSel + " total in selection)"), false);
        }
        // Returns 1 even when nothing was found. The empty case shows up only in the wording of
        // the reply.
        return 1;
    }

    // ── /mh select nearby <radius> ────────────────────────────────────

    private static int cmdSelectNearby(class_2168 src, float radius) {
        // Tests every block in a cube of side 2r+1 around the source's block position and keeps
        // those inside a sphere of the given radius. r is the radius rounded up so the cube covers
        // the whole sphere. For example, radius 2.5 gives r = 3 and a 7 by 7 by 7 cube of 343
        // positions. The number of lookups grows with the cube of r, which is 513 cubed at the
        // maximum radius of 256.
        class_1937 world = worldFor(src);
        LinkedHashSet<class_2338> sel = getSelection(src);
        class_2338 center = class_2338.method_49638(src.method_9222());
        int r = (int) Math.ceil(radius);
        int found = 0;
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    // Squared distances are compared to avoid a square root. With radius 2.5 the
                    // limit is 6.25, so offset (2,1,1) passes with 4+1+1 = 6, while (2,2,1) with 9
                    // is skipped. The int sum is widened to float for the comparison.
                    if (x * x + y * y + z * z > radius * radius) continue;
                    class_2338 pos = center.method_10069(x, y, z);
                    if (world.method_8321(pos) instanceof MovingHeadSpotlightBlockEntity) {
                        // found counts only newly added positions, as in cmdSelectAll.
                        if (sel.add(pos)) found++;
                    }
                }
            }
        }
        int totalFound = found;
        int totalSel = sel.size();
        if (totalFound == 0) {
            // (int) truncates the radius for display only. Radius 2.5 prints as 2 even though the
            // search used 2.5.
            src.method_9226(() -> class_2561.method_43470("§eNo spotlights found within §f"
                + (int) radius + " §e blocks."), false);
        } else {
            src.method_9226(() -> class_2561.method_43470("§aSelected §f" + totalFound
                + " §anew spotlight(s) within §f" + (int) radius + "§a blocks §a(" + totalSel + " total)"), false);
        }
        return 1;
    }

    // ── /mh deselect  (targeted block) ────────────────────────────────

    private static int cmdDeselect(class_2168 src) {
        // Removes the raycast hit position from the player's set without checking what block is
        // there. A position that is not in the set only changes the reply, and the result is still
        // 1. Non-player sources are pointed to deselect all instead.
        if (src.method_9228() instanceof class_3222 player) {
            class_239 hit = player.method_5745(128.0, 0.0F, false);
            if (hit.method_17783() != class_239.class_240.field_1332) {
                src.method_9213(class_2561.method_43470("Look at a spotlight to deselect it."));
                return 0;
            }
            class_2338 pos = ((class_3965) hit).method_17777();
            LinkedHashSet<class_2338> sel = getSelection(player);
            // remove returns false when the position was absent, so the same call both removes and
            // tells the two replies apart.
            if (sel.remove(pos)) {
                src.method_9226(() -> class_2561.method_43470("§aDeselected spotlight at §f"
                    + pos.method_23854() + " §a(" + sel.size() + " remaining)"), false);
            } else {
                src.method_9226(() -> class_2561.method_43470("§eThat spotlight was not in your selection."), false);
            }
            return 1;
        }
        src.method_9213(class_2561.method_43470("Cannot look at a block from console/command blocks. "
            + "Use /mh deselect all instead."));
        return 0;
    }

    // ── /mh deselect all ──────────────────────────────────────────────

    private static int cmdDeselectAll(class_2168 src) {
        // Clears the set in place rather than removing the map entry, so the next getSelection
        // call returns this same, now empty, set. It works for any source, including the shared
        // non-player key.
        LinkedHashSet<class_2338> sel = getSelection(src);
        // The size is read before clear, so the reply counts what was removed.
        int was = sel.size();
        sel.clear();
        src.method_9226(() -> class_2561.method_43470("§aCleared selection ("
            + was + " spotlights removed)."), false);
        return 1;
    }

    // ── /mh list ──────────────────────────────────────────────────────

    private static int cmdList(class_2168 src) {
        // Lists positions in selection order, numbered from 1. Each is marked ON, OFF or missing
        // by looking it up in the current world, and missing entries remain in the selection. An
        // empty selection gives a hint message instead of an empty list.
        class_1937 world = worldFor(src);
        LinkedHashSet<class_2338> sel = getSelection(src);
        if (sel.isEmpty()) {
            src.method_9226(() -> class_2561.method_43470(
                "§eSelection is empty. Use §f/movinghead select §eto add spotlights."), false);
        } else {
            StringBuilder sb = new StringBuilder("§6Selection (" + sel.size() + "):\n");
            int i = 1;
            for (class_2338 pos : sel) {
                MovingHeadSpotlightBlockEntity s = getSpotlightAt(world, pos);
                String state = s == null ? "§c[missing]" :
                    s.isActive() ? "§aON" : "§cOFF";
                // The key is built with GroupStorage.toKey, the same form that cmdAliasSet stores.
                // An alias given to this position in this world is therefore found and shown after
                // it.
                String alias = AliasStorage.aliasOf(GroupStorage.toKey(world, pos));
                sb.append(String.format("§6  %d. §f%s %s%s%n", i++, pos.method_23854(),
                    state, alias != null ? " §7(" + alias + ")" : ""));
            }
            src.method_9226(() -> class_2561.method_43470(sb.toString()), false);
        }
        return 1;
    }

    /** /mh create  — place a spotlight on the targeted face (foot = the hit side). */
    private static int cmdCreate(class_2168 src) {
        // Places a new spotlight in the position next to the face the player is looking at. Its
        // foot comes from MovingHeadSpotlightBlock.placementFoot applied to that face. This
        // raycast uses 8.0, whereas the selection raycasts use 128.0.
        if (src.method_9228() instanceof class_3222 player) {
            class_239 hit = player.method_5745(8.0, 0.0F, false);
            if (hit.method_17783() != class_239.class_240.field_1332) {
                src.method_9213(class_2561.method_43470("Look at a surface to place the spotlight."));
                return 0;
            }
            class_3965 blockHit = (class_3965) hit;
            // The placement position is the hit block offset by the hit side, following the
            // targeted-face rule in the method comment. The spotlight therefore lands in front of
            // the face rather than replacing the block that was hit.
            class_2338 placePos = blockHit.method_17777().method_10093(blockHit.method_17780());
            class_1937 world = player.method_51469();
            // Placement is refused unless the state at the target passes method_26215. The error
            // reports any other state as an existing block.
            if (!world.method_8320(placePos).method_26215()) {
                src.method_9213(class_2561.method_43470("There is already a block at " + placePos.method_23854() + "."));
                return 0;
            }
            // Foot direction derives from the face that was hit.
            class_2350 foot = MovingHeadSpotlightBlock.placementFoot(blockHit.method_17780());
            // The default state of the spotlight block gets only its FOOT property set. Every
            // other property keeps its default value.
            class_2680 placeState = ModBlocks.MOVING_HEAD_SPOTLIGHT.method_9564()
                .method_11657(MovingHeadSpotlightBlock.FOOT, foot);
            // The block is set first so that its block entity exists. The block entity is fetched
            // afterwards and synced, and the instanceof check skips the sync when no spotlight
            // entity is found there.
            world.method_8501(placePos, placeState);
            class_2586 be = world.method_8321(placePos);
            if (be instanceof MovingHeadSpotlightBlockEntity spotlight) {
                spotlight.syncToClients();
            }
            // The name of the foot direction is shown in upper case in the reply.
            String footName = foot.method_15434().toUpperCase();
            src.method_9226(() -> class_2561.method_43470("§aMoving Head Spotlight placed at §f"
                + placePos.method_23854() + " §a[foot §f" + footName + "§a]. "
                + "Use §f/mh select §ato add it to your selection."), false);
            return 1;
        } else {
            src.method_9213(class_2561.method_43470("Cannot look at a surface from console/command blocks. "
                + "Use /mh create <x> <y> <z> instead."));
            return 0;
        }
    }

    /** /mh create <x,y,z>  — place a spotlight at a position with foot UP (command-block friendly). */
    private static int cmdCreateAt(class_2168 src, class_243 targetPos) {
        // Coordinate version of cmdCreate for sources that cannot raycast. There is no face to
        // derive from, so the foot is always field_11036, reported as UP. The same
        // occupied-position check and sync order apply, using worldFor's world.
        class_1937 world = worldFor(src);
        class_2338 placePos = class_2338.method_49638(targetPos);
        if (!world.method_8320(placePos).method_26215()) {
            src.method_9213(class_2561.method_43470("There is already a block at " + placePos.method_23854() + "."));
            return 0;
        }
        class_2680 placeState = ModBlocks.MOVING_HEAD_SPOTLIGHT.method_9564()
            .method_11657(MovingHeadSpotlightBlock.FOOT, class_2350.field_11036);
        world.method_8501(placePos, placeState);
        class_2586 be = world.method_8321(placePos);
        if (be instanceof MovingHeadSpotlightBlockEntity spotlight) {
            spotlight.syncToClients();
        }
        src.method_9226(() -> class_2561.method_43470("§aMoving Head Spotlight placed at §f"
            + placePos.method_23854() + " §a[foot §fUP§a]."), false);
        return 1;
    }

    // ── Command implementations (bulk or single) ──────────────────────

    private static int cmdRotate(class_2168 src, float pan, float tilt) {
        // Applies the same pan and tilt to every resolved spotlight through the immediate setters.
        // When the tilt argument is omitted, the tree passes 0. Any tracking target is cleared in
        // the same pass, so a manual rotation also ends tracking on that spotlight.
        List<MovingHeadSpotlightBlockEntity> targets = getTargetSpotlights(src);
        if (targets == null) return 0;
        int count = 0;
        for (MovingHeadSpotlightBlockEntity s : targets) {
            s.setPanImmediate(pan);
            s.setTiltImmediate(tilt);
            // Tracking is cleared only when one is set, so untracked spotlights get no extra
            // setter call before the sync.
            if (s.getTrackingTarget() != null) s.setTrackingTarget(null);
            s.syncToClients();
            count++;
        }
        // count always ends equal to targets.size(). It is copied into n because the reply lambda
        // needs an effectively final value, and the same pattern recurs in the bulk handlers
        // below.
        int n = count;
        src.method_9226(() -> class_2561.method_43470(String.format(
            "§aPan §f%.1f° §atilt §f%.1f° §aapplied to §f%d §aspotlight(s)", pan, tilt, n)), false);
        // Returns 1 whatever the number of spotlights, so the command result does not carry the
        // count.
        return 1;
    }

    /**
     * Each 0–255 channel is divided by 255f into a 0–1 float before setColor. For example, 255,
     * 128, 0 becomes 1.0, about 0.502 and 0.0. cmdStatus multiplies by 255 again for display, so
     * 0.502 prints as 128.
     */
    private static int cmdColor(class_2168 src, int r, int g, int b) {
        List<MovingHeadSpotlightBlockEntity> targets = getTargetSpotlights(src);
        if (targets == null) return 0;
        int count = 0;
        for (MovingHeadSpotlightBlockEntity s : targets) {
            s.setColor(r / 255f, g / 255f, b / 255f);
            s.syncToClients();
            count++;
        }
        int n = count;
        src.method_9226(() -> class_2561.method_43470(String.format(
            "§aColour §f%d,%d,%d §aapplied to §f%d §aspotlight(s)", r, g, b, n)), false);
        return 1;
    }

    /**
     * Stores the 0–1 value as given on each spotlight. This per-spotlight value is set
     * independently of the master value handled by cmdMasterSet. The reply shows it times 100 with
     * no decimals, so 0.375 prints as 38%.
     */
    private static int cmdBrightness(class_2168 src, float value) {
        List<MovingHeadSpotlightBlockEntity> targets = getTargetSpotlights(src);
        if (targets == null) return 0;
        int count = 0;
        for (MovingHeadSpotlightBlockEntity s : targets) {
            s.setBrightness(value);
            s.syncToClients();
            count++;
        }
        int n = count;
        src.method_9226(() -> class_2561.method_43470(String.format(
            "§aBrightness §f%.0f%% §aapplied to §f%d §aspotlight(s)", value * 100, n)), false);
        return 1;
    }

    // ── /mh master [<percent>] — global master brightness dimmer ────────────

    /** Prints the current master brightness percentage. */
    private static int cmdMasterGet(class_2168 src) {
        // The current percentage becomes the command's numeric result as well as the reply. For
        // example, a master of 75% makes the command return 75.
        int pct = MasterIntensity.percent();
        src.method_9226(() -> class_2561.method_43470(String.format(
            "§aMaster intensity: §f%d%%§a. Set it with §f/mh master <0-100>§a.", pct)), false);
        return pct;
    }

    /** Sets the global master intensity (0–100%) from the command source. */
    private static int cmdMasterSet(class_2168 src, float percent) {
        // Converts the 0–100 argument into a 0–1 fraction before storing it, so 40 becomes 0.4.
        // method_9211 from the source is passed along with it. The result is the percentage
        // rounded, so 33.6 returns 34.
        MasterIntensity.set(src.method_9211(), percent / 100f);
        src.method_9226(() -> class_2561.method_43470(String.format(
            "§aMaster intensity set to §f%.0f%%§a — all fixtures scale proportionally.", percent)), false);
        return Math.round(percent);
    }

    // ── /mh alias set|remove|list|clear ────────────────────────────────

    private static int cmdAliasSet(class_2168 src, String baseName) {
        // Names every selected position. A single position gets the base name as it is, while
        // several get the base name plus a 1-based counter in selection order. For example, base
        // spot with three positions selected gives spot1, spot2 and spot3. Keys come from
        // GroupStorage.toKey with worldFor's world, and the positions are not checked for a
        // spotlight. The result counts how many AliasStorage.set calls returned true, which can be
        // fewer than the selection size.
        class_1937 world = worldFor(src);
        LinkedHashSet<class_2338> sel = getSelection(src);
        if (sel.isEmpty()) {
            src.method_9213(class_2561.method_43470("§eSelection is empty. Use §f/mh select §efirst."));
            return 0;
        }
        // validAlias runs after the empty check, so an empty selection is reported first even when
        // the name would also be rejected.
        if (!AliasStorage.validAlias(baseName)) {
            src.method_9213(class_2561.method_43470("§eInvalid alias — no spaces, colons or quotes allowed."));
            return 0;
        }
        // One spotlight → exact name; many → numbered series (baseName1..baseNameN).
        boolean many = sel.size() > 1;
        int i = 1, ok = 0;
        for (class_2338 pos : sel) {
            // i advances only in the many case, so a single position never gets a numeric suffix.
            String name = many ? baseName + (i++) : baseName;
            if (AliasStorage.set(name, GroupStorage.toKey(world, pos))) ok++;
        }
        int n = ok, total = sel.size();
        // The range shown in the reply ends at the selection size, while the count in front of it
        // is the number of successful sets.
        src.method_9226(() -> class_2561.method_43470("§aAliased §f" + n + "§a spotlight(s) as §f"
            + baseName + (many ? "1…" + baseName + total : "") + "§a."), false);
        return ok;
    }

    private static int cmdAliasRemove(class_2168 src, String name) {
        // The result is 1 on removal and 0 when AliasStorage.remove reports no such name.
        if (!AliasStorage.remove(name)) {
            src.method_9213(class_2561.method_43470("§eNo alias named §f" + name + "§e."));
            return 0;
        }
        src.method_9226(() -> class_2561.method_43470("§aRemoved alias §f" + name + "§a."), false);
        return 1;
    }

    private static int cmdAliasList(class_2168 src) {
        // Each value is a stored key. GroupStorage.fromKey turns it back into a position for
        // display, and when that gives null, the raw key string is printed instead. The result is
        // the number of aliases, which is 0 when there are none.
        Map<String, String> aliases = AliasStorage.all();
        if (aliases.isEmpty()) {
            src.method_9226(() -> class_2561.method_43470(
                "§eNo aliases. Create one with §f/mh alias set <name>§e."), false);
            return 0;
        }
        StringBuilder sb = new StringBuilder("§6Aliases:\n");
        for (Map.Entry<String, String> e : aliases.entrySet()) {
            class_2338 pos = GroupStorage.fromKey(e.getValue());
            sb.append("§6  ").append(e.getKey()).append(" §7→ §f")
                .append(pos == null ? e.getValue() : pos.method_23854()).append('\n');
        }
        src.method_9226(() -> class_2561.method_43470(sb.toString()), false);
        return aliases.size();
    }

    private static int cmdAliasClear(class_2168 src) {
        // Returns the number cleared as the command result, which is 0 when there were no aliases.
        int n = AliasStorage.clear();
        src.method_9226(() -> class_2561.method_43470("§aCleared §f" + n + "§a alias(es)."), false);
        return n;
    }

    // ── /mh select <alias> ─────────────────────────────────────────────

    /** Adds the spotlight carrying {@code alias} to the selection. */
    private static int cmdSelectAlias(class_2168 src, String alias) {
        // Looks up the alias's stored key, decodes it with GroupStorage.fromKey and adds that
        // position to the caller's set. Only the position is taken from the key, and later
        // commands resolve it in worldFor's world. No spotlight check happens here, so a missing
        // one shows as missing in the list and is skipped by getTargetSpotlights.
        String key = AliasStorage.keyOf(alias);
        if (key == null) {
            src.method_9213(class_2561.method_43470("§eNo alias named §f" + alias
                + "§e. See §f/mh alias list§e."));
            return 0;
        }
        class_2338 pos = GroupStorage.fromKey(key);
        // A key that fromKey cannot decode is reported separately from an unknown alias, and the
        // selection is left unchanged.
        if (pos == null) {
            src.method_9213(class_2561.method_43470("§eAlias §f" + alias + "§e has an invalid target."));
            return 0;
        }
        LinkedHashSet<class_2338> sel = getSelection(src);
        sel.add(pos);
        int n = sel.size();
        src.method_9226(() -> class_2561.method_43470("§aSelected §f" + alias
            + " §aat §f" + pos.method_23854() + " §a(" + n + " total)"), false);
        return 1;
    }

    /**
     * Sets length and width together on each resolved spotlight, then syncs it. Both values arrive
     * already bounded by the tree to 1–64 and 0.1–8.
     */
    private static int cmdBeam(class_2168 src, float length, float width) {
        List<MovingHeadSpotlightBlockEntity> targets = getTargetSpotlights(src);
        if (targets == null) return 0;
        int count = 0;
        for (MovingHeadSpotlightBlockEntity s : targets) {
            s.setBeamLength(length);
            s.setBeamWidth(width);
            s.syncToClients();
            count++;
        }
        int n = count;
        src.method_9226(() -> class_2561.method_43470(String.format(
            "§aBeam §fl=%.1f w=%.1f §aapplied to §f%d §aspotlight(s)", length, width, n)), false);
        return 1;
    }

    /**
     * Flips each spotlight on its own, so a mixed selection stays mixed. For example, two ON and
     * one OFF become two OFF and one ON. The ON/OFF word in the reply is computed after flipping
     * and reads ON if any spotlight is now on, so that example reports ON.
     */
    private static int cmdToggle(class_2168 src) {
        List<MovingHeadSpotlightBlockEntity> targets = getTargetSpotlights(src);
        if (targets == null) return 0;
        int count = 0;
        for (MovingHeadSpotlightBlockEntity s : targets) {
            s.setActive(!s.isActive());
            s.syncToClients();
            count++;
        }
        boolean anyOn = targets.stream().anyMatch(MovingHeadSpotlightBlockEntity::isActive);
        int n = count;
        src.method_9226(() -> class_2561.method_43470(String.format(
            "§aToggled §f%d §aspotlight(s) — now §f%s", n, anyOn ? "§aON" : "§cOFF")), false);
        return 1;
    }

    /**
     * Aims each resolved spotlight at a fixed world point through aimAt, passing true. Any
     * tracking target is cleared on that spotlight first.
     */
    private static int cmdTarget(class_2168 src, class_243 targetPos) {
        List<MovingHeadSpotlightBlockEntity> targets = getTargetSpotlights(src);
        if (targets == null) return 0;
        int count = 0;
        for (MovingHeadSpotlightBlockEntity s : targets) {
            if (s.getTrackingTarget() != null) s.setTrackingTarget(null);
            s.aimAt(targetPos, true);
            count++;
        }
        int n = count;
        src.method_9226(() -> class_2561.method_43470(String.format(
            "§aAimed at §f(%.1f, %.1f, %.1f) §a— applied to §f%d §aspotlight(s)",
            targetPos.method_10216(), targetPos.method_10214(), targetPos.method_10215(), n)), false);
        return 1;
    }

    /**
     * Reads the entity's method_33571 position once, before the loop. Every spotlight aims at that
     * same point and does not follow the entity afterwards. cmdTrack instead stores the entity's
     * UUID on each spotlight.
     */
    private static int cmdTargetEntity(class_2168 src, class_1297 target) {
        List<MovingHeadSpotlightBlockEntity> targets = getTargetSpotlights(src);
        if (targets == null) return 0;
        class_243 eye = target.method_33571();
        int count = 0;
        for (MovingHeadSpotlightBlockEntity s : targets) {
            if (s.getTrackingTarget() != null) s.setTrackingTarget(null);
            s.aimAt(eye, true);
            count++;
        }
        String name = target.method_5477().getString();
        int n = count;
        src.method_9226(() -> class_2561.method_43470(String.format(
            "§aAimed at entity §f%s §a— applied to §f%d §aspotlight(s)", name, n)), false);
        return 1;
    }

    /**
     * Flips the core flag per spotlight, so a mixed selection stays mixed. The reply says SHOWN if
     * at least one core is visible after flipping.
     */
    private static int cmdCore(class_2168 src) {
        List<MovingHeadSpotlightBlockEntity> targets = getTargetSpotlights(src);
        if (targets == null) return 0;
        int count = 0;
        for (MovingHeadSpotlightBlockEntity s : targets) {
            s.setShowCore(!s.isShowCore());
            s.syncToClients();
            count++;
        }
        boolean anyOn = targets.stream().anyMatch(MovingHeadSpotlightBlockEntity::isShowCore);
        int n = count;
        src.method_9226(() -> class_2561.method_43470(String.format(
            "§aCore cone §f%s §aon §f%d §aspotlight(s)",
            anyOn ? "§aSHOWN" : "§cHIDDEN", n)), false);
        return 1;
    }

    /**
     * The tree limits degrees to whole numbers from 0 to 270. The value is passed to setRotation
     * unchanged on every resolved spotlight.
     */
    private static int cmdRotation(class_2168 src, int degrees) {
        List<MovingHeadSpotlightBlockEntity> targets = getTargetSpotlights(src);
        if (targets == null) return 0;
        int count = 0;
        for (MovingHeadSpotlightBlockEntity s : targets) {
            s.setRotation(degrees);
            s.syncToClients();
            count++;
        }
        int n = count;
        src.method_9226(() -> class_2561.method_43470(String.format(
            "§aRotation §f%d° §aapplied to §f%d §aspotlight(s)", degrees, n)), false);
        return 1;
    }

    /**
     * Flips the pan-inversion flag on each spotlight separately. As with toggle, the reply says ON
     * when at least one flag is set after flipping.
     */
    private static int cmdInvertPan(class_2168 src) {
        List<MovingHeadSpotlightBlockEntity> targets = getTargetSpotlights(src);
        if (targets == null) return 0;
        int count = 0;
        for (MovingHeadSpotlightBlockEntity s : targets) {
            s.setInvertPan(!s.isInvertPan());
            s.syncToClients();
            count++;
        }
        boolean anyInv = targets.stream().anyMatch(MovingHeadSpotlightBlockEntity::isInvertPan);
        int n = count;
        src.method_9226(() -> class_2561.method_43470(String.format(
            "§aInvert pan §f%s §aon §f%d §aspotlight(s)", anyInv ? "§aON" : "§cOFF", n)), false);
        return 1;
    }

    /**
     * Same per-spotlight flip as cmdInvertPan, applied to the tilt flag. The reply follows the
     * same any-is-set rule.
     */
    private static int cmdInvertTilt(class_2168 src) {
        List<MovingHeadSpotlightBlockEntity> targets = getTargetSpotlights(src);
        if (targets == null) return 0;
        int count = 0;
        for (MovingHeadSpotlightBlockEntity s : targets) {
            s.setInvertTilt(!s.isInvertTilt());
            s.syncToClients();
            count++;
        }
        boolean anyInv = targets.stream().anyMatch(MovingHeadSpotlightBlockEntity::isInvertTilt);
        int n = count;
        src.method_9226(() -> class_2561.method_43470(String.format(
            "§aInvert tilt §f%s §aon §f%d §aspotlight(s)", anyInv ? "§aON" : "§cOFF", n)), false);
        return 1;
    }

    /**
     * Stores the entity's UUID and the offset on every resolved spotlight, replacing any earlier
     * target and offset. The short command form passes 0, 0, 0. The reply leaves out the offset
     * when all three values are exactly 0.
     */
    private static int cmdTrack(class_2168 src, class_1297 target,
                                float offsetX, float offsetY, float offsetZ) {
        List<MovingHeadSpotlightBlockEntity> targets = getTargetSpotlights(src);
        if (targets == null) return 0;
        int count = 0;
        for (MovingHeadSpotlightBlockEntity s : targets) {
            s.setTrackingTarget(target.method_5667());
            s.setTrackOffset(offsetX, offsetY, offsetZ);
            s.syncToClients();
            count++;
        }
        String name = target.method_5477().getString();
        int n = count;
        String offStr = (offsetX == 0 && offsetY == 0 && offsetZ == 0) ? "" :
            String.format(" §aoffset §f%.1f,%.1f,%.1f", offsetX, offsetY, offsetZ);
        src.method_9226(() -> class_2561.method_43470(String.format(
            "§aTracking §f%s%s §a— applied to §f%d §aspotlight(s)", name, offStr, n)), false);
        return 1;
    }

    /**
     * Only spotlights that were tracking are changed and synced. The count can therefore be lower
     * than the number resolved, for example 0 when none were tracking. The result is still 1.
     */
    private static int cmdUntrack(class_2168 src) {
        List<MovingHeadSpotlightBlockEntity> targets = getTargetSpotlights(src);
        if (targets == null) return 0;
        int count = 0;
        for (MovingHeadSpotlightBlockEntity s : targets) {
            if (s.getTrackingTarget() != null) {
                s.setTrackingTarget(null);
                s.syncToClients();
                count++;
            }
        }
        int n = count;
        src.method_9226(() -> class_2561.method_43470(String.format(
            "§aStopped tracking on §f%d §aspotlight(s)", n)), false);
        return 1;
    }

    private static int cmdStatus(class_2168 src) {
        // Sends one framed message per resolved spotlight rather than one combined message. The
        // foot falls back to ? when getFoot is null. The tracking line shows only the first 8
        // characters of the UUID string.
        List<MovingHeadSpotlightBlockEntity> targets = getTargetSpotlights(src);
        if (targets == null) return 0;
        for (MovingHeadSpotlightBlockEntity s : targets) {
            class_2350 footDir = s.getFoot();
            String footName = footDir != null ? footDir.method_15434().toUpperCase() : "?";
            String trackInfo = (s.getTrackingTarget() != null) ?
                "§bTRACKING " + s.getTrackingTarget().toString().substring(0, 8) + "..." : "§7manual";
            // The offset line is dropped when all three offsets are exactly zero, which matches
            // the rule in cmdTrack's reply.
            String offsetInfo = (s.getTrackOffsetX() == 0 && s.getTrackOffsetY() == 0 && s.getTrackOffsetZ() == 0) ? "" :
                String.format("§7  offset §f%.1f,%.1f,%.1f", s.getTrackOffsetX(), s.getTrackOffsetY(), s.getTrackOffsetZ());
            // Colour channels are multiplied by 255 and brightness by 100 for display, reversing
            // the scaling done by cmdColor and cmdBrightness.
            src.method_9226(() -> class_2561.method_43470(
                "\u00a76\u2554\u2550 Moving Head Spotlight \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n"
                + "§6║ §bPos:        §f" + s.method_11016().method_23854() + "\n"
                + "§6║ §bFoot:       §f" + footName + "\n"
                + "§6║ §bState:      " + (s.isActive() ? "§aACTIVE" : "§cOFF") + "\n"
                + "§6║ §bCore:       " + (s.isShowCore() ? "§aON" : "§cOFF") + "\n"
                + "§6║ §bTracking:   " + trackInfo + "\n"
                + (offsetInfo.isEmpty() ? "" : "§6║ " + offsetInfo + "\n")
                + String.format("§6║ §bPan:        §f%.1f°%n", s.getPan())
                + String.format("§6║ §bTilt:       §f%.1f°%n", s.getTilt())
                + String.format("§6║ §bRGB:        §f%.0f / %.0f / %.0f%n",
                    s.getRed() * 255f, s.getGreen() * 255f, s.getBlue() * 255f)
                + String.format("§6║ §bBrightness: §f%.0f%%%n", s.getBrightness() * 100f)
                + String.format("§6║ §bBeam:       §flength=%.1f  width=%.1f%n",
                    s.getBeamLength(), s.getBeamWidth())
                + "\u00a76\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"
            ), false);
        }
        return 1;
    }

    // ── Group commands ────────────────────────────────────────────────

    private static int cmdGroupCreate(class_2168 src, String name) {
        // The result is 1 whether or not the group was created. Only the reply differs when the
        // name already exists.
        if (GroupStorage.create(name)) {
            src.method_9226(() -> class_2561.method_43470("§aCreated group §f" + name + "§a."), false);
        } else {
            src.method_9213(class_2561.method_43470("§eGroup §f" + name + " §ealready exists."));
        }
        return 1;
    }

    private static int cmdGroupDelete(class_2168 src, String name) {
        // The result is 1 even when the group was not found. Only the reply tells the two cases
        // apart.
        if (GroupStorage.delete(name)) {
            src.method_9226(() -> class_2561.method_43470("§aDeleted group §f" + name + "§a."), false);
        } else {
            src.method_9213(class_2561.method_43470("§eGroup §f" + name + " §enot found."));
        }
        return 1;
    }

    private static int cmdGroupAdd(class_2168 src, String name) {
        // Checks that the group exists first, then that the selection is not empty. It then hands
        // the live selection and worldFor's world to GroupStorage.add. The count in the reply is
        // the selection size, not a count returned by the storage call.
        if (!GroupStorage.exists(name)) {
            src.method_9213(class_2561.method_43470("§eGroup §f" + name + " §enot found. "
                + "Create it first with §f/mh group create " + name));
            return 0;
        }
        LinkedHashSet<class_2338> sel = getSelection(src);
        if (sel.isEmpty()) {
            src.method_9213(class_2561.method_43470("§eYour selection is empty. Use §f/mh select §efirst."));
            return 0;
        }
        GroupStorage.add(name, worldFor(src), sel);
        src.method_9226(() -> class_2561.method_43470("§aAdded §f" + sel.size()
            + " §aspotlight(s) to group §f" + name + "§a."), false);
        return 1;
    }

    private static int cmdGroupRemove(class_2168 src, String name) {
        // Mirrors cmdGroupAdd, with the same check order and a reply count equal to the selection
        // size, but removes the selected positions from the group.
        if (!GroupStorage.exists(name)) {
            src.method_9213(class_2561.method_43470("§eGroup §f" + name + " §enot found."));
            return 0;
        }
        LinkedHashSet<class_2338> sel = getSelection(src);
        if (sel.isEmpty()) {
            src.method_9213(class_2561.method_43470("§eYour selection is empty. Use §f/mh select §efirst."));
            return 0;
        }
        GroupStorage.remove(name, worldFor(src), sel);
        src.method_9226(() -> class_2561.method_43470("§aRemoved §f" + sel.size()
            + " §aspotlight(s) from group §f" + name + "§a."), false);
        return 1;
    }

    private static int cmdGroupList(class_2168 src) {
        // For each name, GroupStorage.get supplies the positions whose count is printed. The order
        // is whatever order GroupStorage.list returns.
        Set<String> names = GroupStorage.list();
        if (names.isEmpty()) {
            src.method_9226(() -> class_2561.method_43470(
                "§eNo groups. Create one with §f/mh group create <name>§e."), false);
        } else {
            StringBuilder sb = new StringBuilder("§6Groups:\n");
            for (String n : names) {
                int size = GroupStorage.get(n).size();
                sb.append(String.format("§6  • §f%s §7(%d lights)%n", n, size));
            }
            src.method_9226(() -> class_2561.method_43470(sb.toString()), false);
        }
        return 1;
    }

    private static int cmdGroupShow(class_2168 src, String name) {
        // An empty group and an unknown name give the same error, because only the size of the
        // returned set is checked. Each position is looked up in worldFor's world to show ON, OFF
        // or missing, numbered from 1.
        Set<class_2338> positions = GroupStorage.get(name);
        if (positions.isEmpty()) {
            src.method_9213(class_2561.method_43470("§eGroup §f" + name + " §eis empty or not found."));
            return 0;
        }
        class_1937 world = worldFor(src);
        StringBuilder sb = new StringBuilder("§6Group §f" + name + " §6(" + positions.size() + "):\n");
        int i = 1;
        for (class_2338 pos : positions) {
            MovingHeadSpotlightBlockEntity s = getSpotlightAt(world, pos);
            String state = s == null ? "§c[missing]" :
                s.isActive() ? "§aON" : "§cOFF";
            sb.append(String.format("§6  %d. §f%s %s%n", i++, pos.method_23854(), state));
        }
        src.method_9226(() -> class_2561.method_43470(sb.toString()), false);
        return 1;
    }

    private static int cmdGroupSelect(class_2168 src, String name) {
        // Replaces the selection rather than adding to it. The set is cleared first and then
        // filled with the group's positions in the order GroupStorage.get returns them. An empty
        // or unknown group leaves the current selection untouched.
        Set<class_2338> positions = GroupStorage.get(name);
        if (positions.isEmpty()) {
            src.method_9213(class_2561.method_43470("§eGroup §f" + name + " §eis empty or not found."));
            return 0;
        }
        LinkedHashSet<class_2338> sel = getSelection(src);
        sel.clear();
        sel.addAll(positions);
        src.method_9226(() -> class_2561.method_43470("§aLoaded §f" + sel.size()
            + " §aspotlight(s) from group §f" + name + " §ainto selection."), false);
        return 1;
    }

    /** /mh desk — send the sequence list to the client to open the desk GUI. */
    private static int cmdDesk(class_2168 src) {
        // Sends the stored sequence JSON, the running-playback JSON and the selected sequence name
        // to the calling player in one packet, with the final flag set to true. Success sends no
        // chat reply, only the packet.
        if (src.method_9228() instanceof class_3222 player) {
            ServerPlayNetworking.send(player, new SequencesSyncPacket(
                SequenceStorage.readJson(), SequencePlayback.runningJson(),
                SequencePlayback.selectedName(), true));
            return 1;
        }
        src.method_9213(class_2561.method_43470("The desk UI can only be opened by a player."));
        return 0;
    }

    // ── Sequence commands (management + playback) ─────────────────────

    /** /mh sequence list */
    private static int cmdSeqList(class_2168 src) {
        // Each stored sequence is read as a map. Its cue count is the size of its cues array, and
        // a sequence without a name prints ?.
        List<Object> all = SequenceStorage.loadAll();
        if (all.isEmpty()) {
            src.method_9226(() -> class_2561.method_43470(
                "§eNo sequences. Create one with §f/mh sequence create <name>§e."), false);
        } else {
            StringBuilder sb = new StringBuilder("§6Sequences:\n");
            for (Object o : all) {
                Map<String, Object> m = Json.obj(o);
                int cues = Json.arr(m.get("cues")).size();
                sb.append(String.format("§6  • §f%s §7(%d cues)%n",
                    Json.str(m.get("name"), "?"), cues));
            }
            src.method_9226(() -> class_2561.method_43470(sb.toString()), false);
        }
        return 1;
    }

    /** /mh sequence create <name> */
    private static int cmdSeqCreate(class_2168 src, String name) {
        // The result is 1 in both cases. A duplicate name is reported only as an error message.
        if (SequenceStorage.create(name)) {
            src.method_9226(() -> class_2561.method_43470("§aCreated sequence §f" + name + "§a."), false);
        } else {
            src.method_9213(class_2561.method_43470("§eA sequence named §f" + name + " §ealready exists."));
        }
        return 1;
    }

    /** /mh sequence delete <name> */
    private static int cmdSeqDelete(class_2168 src, String name) {
        // Playback under that name is stopped only after the stored entry has been deleted. An
        // unknown name leaves playback alone.
        if (SequenceStorage.deleteByName(name)) {
            SequencePlayback.stop(src.method_9211(), name);
            src.method_9226(() -> class_2561.method_43470("§aDeleted sequence §f" + name + "§a."), false);
        } else {
            src.method_9213(class_2561.method_43470("§eSequence §f" + name + " §enot found."));
        }
        return 1;
    }

    /** /mh sequence rename <newName> */
    private static int cmdSeqRename(class_2168 src, String name) {
        // Renames the sequence chosen earlier with sequence select, not one named in this command.
        // The argument is the new name. Both a missing selection and a selection whose sequence is
        // gone return 0.
        String oldName = SequencePlayback.selectedName();
        if (oldName == null || oldName.isEmpty()) {
            src.method_9213(class_2561.method_43470("§eNo sequence selected. Select one first with §f/mh sequence select <name>§e."));
            return 0;
        }
        Map<String, Object> seq = SequenceStorage.findByName(oldName);
        if (seq == null) {
            src.method_9213(class_2561.method_43470("§eSelected sequence no longer exists."));
            return 0;
        }
        // The map from findByName is changed, then written back. The list is reloaded, the entry
        // whose name equals the old name is replaced with the changed map, and the whole list is
        // saved as one JSON string.
        seq.put("name", name);
        List<Object> all = SequenceStorage.loadAll();
        for (int i = 0; i < all.size(); i++) {
            Map<String, Object> m = Json.obj(all.get(i));
            if (oldName.equals(Json.str(m.get("name"), ""))) { all.set(i, seq); break; }
        }
        SequenceStorage.saveJson(Json.stringify(all));
        // Playback is told about the rename after the save, with the old name first and the new
        // one second.
        SequencePlayback.renamed(oldName, name);
        src.method_9226(() -> class_2561.method_43470("§aRenamed sequence §f" + oldName
            + " §ato §f" + name + "§a."), false);
        return 1;
    }

    /** /mh sequence play <name> */
    private static int cmdSeqPlay(class_2168 src, String name) {
        // play returns false for an unknown name. Several sequences can run at once, per the reply
        // text. The result is 1 in both cases.
        if (SequencePlayback.play(src.method_9211(), name)) {
            src.method_9226(() -> class_2561.method_43470("§aPlaying sequence §f" + name
                + "§a §7(" + SequencePlayback.runningCount() + " running — sequences run simultaneously)§a."), false);
        } else {
            src.method_9213(class_2561.method_43470("§eSequence §f" + name + " §enot found."));
        }
        return 1;
    }

    /** /mh sequence stop */
    private static int cmdSeqStop(class_2168 src) {
        // Stops all playback using method_9211 from the source. No selection or name is involved.
        SequencePlayback.stop(src.method_9211());
        src.method_9226(() -> class_2561.method_43470("§aStopped all playback."), false);
        return 1;
    }

    /** /mh sequence stop <name> */
    private static int cmdSeqStopOne(class_2168 src, String name) {
        // isPlaying is checked first, so an idle name gives an error and result 0 without calling
        // stop.
        if (!SequencePlayback.isPlaying(name)) {
            src.method_9213(class_2561.method_43470("§eSequence §f" + name + " §eis not playing."));
            return 0;
        }
        SequencePlayback.stop(src.method_9211(), name);
        src.method_9226(() -> class_2561.method_43470("§aStopped sequence §f" + name + "§a."), false);
        return 1;
    }

    /** /mh sequence pause */
    private static int cmdSeqPause(class_2168 src) {
        // Pauses all playback. Unlike resume, it passes method_9211 from the source.
        SequencePlayback.pause(src.method_9211());
        src.method_9226(() -> class_2561.method_43470("§aPaused playback."), false);
        return 1;
    }

    /** /mh sequence pause <name> */
    private static int cmdSeqPauseOne(class_2168 src, String name) {
        // Pauses the named sequence without an isPlaying check. The reply is the same whether or
        // not that sequence is running.
        SequencePlayback.pause(src.method_9211(), name);
        src.method_9226(() -> class_2561.method_43470("§aPaused sequence §f" + name + "§a."), false);
        return 1;
    }

    /** /mh sequence resume */
    private static int cmdSeqResume(class_2168 src) {
        // resume takes no argument from the source, unlike pause and stop.
        SequencePlayback.resume();
        src.method_9226(() -> class_2561.method_43470("§aResumed playback."), false);
        return 1;
    }

    /** /mh sequence resume <name> */
    private static int cmdSeqResumeOne(class_2168 src, String name) {
        // Resumes the named sequence without checking that it exists or is paused. The reply is
        // always the same.
        SequencePlayback.resume(name);
        src.method_9226(() -> class_2561.method_43470("§aResumed sequence §f" + name + "§a."), false);
        return 1;
    }

    /** /mh sequence next */
    private static int cmdSeqNext(class_2168 src) {
        // next returns false when nothing is playing. That case changes only the message, and the
        // result stays 1.
        if (SequencePlayback.next(src.method_9211())) {
            src.method_9226(() -> class_2561.method_43470("§aAdvanced to next cue."), false);
        } else {
            src.method_9213(class_2561.method_43470("§eNothing is playing."));
        }
        return 1;
    }

    /** /mh sequence next <name> */
    private static int cmdSeqNextOne(class_2168 src, String name) {
        // The named form of next. A false return is reported as that sequence not playing.
        if (SequencePlayback.next(src.method_9211(), name)) {
            src.method_9226(() -> class_2561.method_43470("§aAdvanced §f" + name + "§a to next cue."), false);
        } else {
            src.method_9213(class_2561.method_43470("§eSequence §f" + name + " §eis not playing."));
        }
        return 1;
    }

    /** /mh sequence prev */
    private static int cmdSeqPrev(class_2168 src) {
        // prev follows the same pattern as next, with false meaning nothing is playing.
        if (SequencePlayback.prev(src.method_9211())) {
            src.method_9226(() -> class_2561.method_43470("§aBacked to previous cue."), false);
        } else {
            src.method_9213(class_2561.method_43470("§eNothing is playing."));
        }
        return 1;
    }

    /** /mh sequence prev <name> */
    private static int cmdSeqPrevOne(class_2168 src, String name) {
        // The named form of prev, reporting a false return as that sequence not playing.
        if (SequencePlayback.prev(src.method_9211(), name)) {
            src.method_9226(() -> class_2561.method_43470("§aBacked §f" + name + "§a to previous cue."), false);
        } else {
            src.method_9213(class_2561.method_43470("§eSequence §f" + name + " §eis not playing."));
        }
        return 1;
    }

    /** /mh sequence goto <index> */
    private static int cmdSeqGoto(class_2168 src, int index) {
        // The one-argument form passes null as the name, which leaves the choice of sequence to
        // gotoCue.
        return cmdSeqGoto(src, index, null);
    }

    /** /mh sequence goto <index> <name> */
    private static int cmdSeqGoto(class_2168 src, int index, String name) {
        // index is 1-based from user; convert to 0-based
        if (SequencePlayback.gotoCue(src.method_9211(), name, index - 1)) {
            // The reply echoes the 1-based index the user typed. For example, goto 3 asks gotoCue
            // for index 2 and prints cue 3.
            src.method_9226(() -> class_2561.method_43470("§aJumped to cue §f" + index + "§a."), false);
        } else {
            src.method_9213(class_2561.method_43470("§eNothing is playing or cue index out of range."));
        }
        return 1;
    }

    /** /mh sequence loop <true|false> */
    private static int cmdSeqLoop(class_2168 src, boolean state) {
        // Calls setLoop with the state alone, which the reply describes as applying to all running
        // sequences.
        SequencePlayback.setLoop(state);
        src.method_9226(() -> class_2561.method_43470("§aLoop mode " +
            (state ? "§aENABLED" : "§cDISABLED") + "§a for all running sequences."), false);
        return 1;
    }

    /** /mh sequence loop <true|false> <name> */
    private static int cmdSeqLoop(class_2168 src, boolean state, String name) {
        // Per-sequence form. The name goes first and the state second, the reverse of the
        // command's argument order.
        SequencePlayback.setLoop(name, state);
        src.method_9226(() -> class_2561.method_43470("§aLoop mode " +
            (state ? "§aENABLED" : "§cDISABLED") + "§a for §f" + name + "§a."), false);
        return 1;
    }

    /** /mh sequence select <name> */
    private static int cmdSeqSelect(class_2168 src, String name) {
        // select returns false for an unknown name. The selected name is what rename, addcue and
        // the desk packet read later.
        if (SequencePlayback.select(name)) {
            src.method_9226(() -> class_2561.method_43470("§aSelected sequence §f" + name + "§a."), false);
        } else {
            src.method_9213(class_2561.method_43470("§eSequence §f" + name + " §enot found."));
        }
        return 1;
    }

    /** /mh sequence state */
    private static int cmdSeqState(class_2168 src) {
        // Prints the raw state JSON string from SequencePlayback as the chat message, with no
        // formatting of its own.
        src.method_9226(() -> class_2561.method_43470("§6" + SequencePlayback.stateJson()), false);
        return 1;
    }

    private static int cmdSeqAddCue(class_2168 src) {
        // Appends a cue to the end of the selected sequence, recording the current state of each
        // selected spotlight. It checks the selected name, then that the sequence still exists,
        // then that the selection is not empty, and stops at the first failure.
        String seqName = SequencePlayback.selectedName();
        if (seqName == null || seqName.isEmpty()) {
            src.method_9213(class_2561.method_43470("§eNo sequence selected. Select one first with §f/mh sequence select <name>§e."));
            return 0;
        }
        Map<String, Object> seq = SequenceStorage.findByName(seqName);
        if (seq == null) {
            src.method_9213(class_2561.method_43470("§eSelected sequence no longer exists."));
            return 0;
        }
        class_1937 world = worldFor(src);

        List<Object> cues = Json.arr(seq.get("cues"));
        // The new cue is numbered one past the existing count, so a sequence with two cues gets
        // Cue3.
        int cueNumber = cues.size() + 1;
        // The source world's dimension id string, used as the prefix of each fixture key below.
        String dim = world.method_27983().method_29177().toString();

        // A copy of the selection, so the loop does not iterate the live set.
        List<class_2338> positions = new ArrayList<>(getSelection(src));
        if (positions.isEmpty()) {
            src.method_9213(class_2561.method_43470("§eYour selection is empty. Use §f/mh select §efirst."));
            return 0;
        }

        Map<String, Object> values = new LinkedHashMap<>();
        for (class_2338 pos : positions) {
            MovingHeadSpotlightBlockEntity s = getSpotlightAt(world, pos);
            // Positions without a spotlight are skipped, so a cue can hold fewer fixtures than
            // were selected.
            if (s == null) continue;
            Map<String, Object> v = new LinkedHashMap<>();
            // Float values are widened to double before going into the map that is serialised as
            // JSON.
            v.put("pan", (double) s.getPan());
            v.put("tilt", (double) s.getTilt());
            v.put("brightness", (double) s.getBrightness());
            v.put("red", (double) s.getRed());
            v.put("green", (double) s.getGreen());
            v.put("blue", (double) s.getBlue());
            v.put("beamLength", (double) s.getBeamLength());
            v.put("beamWidth", (double) s.getBeamWidth());
            v.put("active", s.isActive());
            v.put("core", s.isShowCore());
            // The key format is "<dimension>:<x>:<y>:<z>" built by hand here, the same form that
            // GroupStorage.toKey builds.
            values.put(dim + ":" + pos.method_10263() + ":" + pos.method_10264() + ":" + pos.method_10260(), v);
        }
        // Every selected position was skipped, so no cue is written and the result is 0.
        if (values.isEmpty()) {
            src.method_9213(class_2561.method_43470("§eNone of the selected blocks are spotlights."));
            return 0;
        }

        Map<String, Object> cue = new LinkedHashMap<>();
        cue.put("name", "Cue" + cueNumber);
        cue.put("values", values);
        // Each new cue gets a fixed fade of 1.0 and a wait of 0.0.
        cue.put("fadeTime", 1.0);
        cue.put("waitTime", 0.0);
        cues.add(cue);

        // Same write-back as rename. The reloaded list's entry with this name is replaced by seq,
        // and the whole list is saved.
        List<Object> all = SequenceStorage.loadAll();
        for (int i = 0; i < all.size(); i++) {
            Map<String, Object> m = Json.obj(all.get(i));
            if (seqName.equals(Json.str(m.get("name"), ""))) {
                all.set(i, seq);
                break;
            }
        }
        SequenceStorage.saveJson(Json.stringify(all));
        // The count is of fixtures actually recorded, not of positions selected.
        int n = values.size();
        src.method_9226(() -> class_2561.method_43470("§aAdded cue with §f" + n + " §afixture(s) to sequence §f" + seqName + "§a."), false);
        return 1;
    }

    /**
     * Private constructor with no callers in this class, so it is never instantiated and serves
     * only as a holder for static members.
     */
    private SpotlightCommands() {}
}
