/*
 * Carries one sequence-desk command from a client to the server as an action plus a string, an int
 * and a boolean, whose meaning depends on the action. The codec writes the action's ordinal as one
 * byte followed by the three values, and decode reads them back in that same order, so both sides
 * must change together. applyServer sends each action to SequencePlayback or SequenceStorage. The
 * cue and rename helpers edit the selected sequence as a map, write the whole sequence list back
 * through saveSelected, and report whether anything changed. Most state-changing actions then send
 * a sync packet to all players.
 */
package net.eltator.stagefx.network;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.eltator.stagefx.StageFXMod;
import net.eltator.stagefx.blockentity.MovingHeadSpotlightBlockEntity;
import net.eltator.stagefx.command.SpotlightCommands;
import net.eltator.stagefx.sequence.SequencePlayback;
import net.eltator.stagefx.sequence.SequenceStorage;
import net.eltator.stagefx.util.Json;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2586;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

public record SequenceControlPacket(Action action, String stringValue, int intValue, boolean boolValue) implements class_8710 {
    public static final class_8710.class_9154<SequenceControlPacket> ID = new class_8710.class_9154<>(StageFXMod.id("sequence_control"));
    public static final class_9139<class_2540, SequenceControlPacket> CODEC = new class_9139<>() {
        @Override
        public void encode(class_2540 buf, SequenceControlPacket value) {
            // The ordinal goes out as a single byte, so reordering the Action constants changes
            // which action each byte decodes to on the other side.
            buf.method_52997(value.action().ordinal());
            buf.method_10814(value.stringValue());
            buf.method_10804(value.intValue());
            buf.method_52964(value.boolValue());
        }

        @Override
        public SequenceControlPacket decode(class_2540 buf) {
            // The mask turns the signed byte back into 0..255 before indexing values(); for
            // example, byte 9 selects CREATE.
            Action action = Action.values()[buf.readByte() & 0xFF];
            return new SequenceControlPacket(action, buf.method_19772(), buf.method_10816(), buf.readBoolean());
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Ordinal order is the wire format: the byte that encode writes is the constant's index in
     * this list.
     */
    public enum Action {
        PLAY, STOP, PAUSE, RESUME, NEXT, PREV, GOTO, LOOP, SELECT,
        CREATE, DELETE, ADD_CUE, DELETE_CUE, RENAME_CUE, RENAME_SEQ, REQUEST
    }

    /**
     * Runs on the server for a packet from player; only ADD_CUE reads player, taking the world and
     * the selected spotlight positions from it.
     */
    public void applyServer(class_3222 player, MinecraftServer server) {
        // Null becomes empty so the STOP, PAUSE, RESUME, LOOP, NEXT, PREV and GOTO branches can
        // test isEmpty; PLAY, SELECT, CREATE, DELETE and both renames still receive the raw value,
        // which may be null.
        String s = stringValue == null ? "" : stringValue;
        switch (action) {
            // PLAY, NEXT, PREV and GOTO send no sync from this method, unlike STOP, PAUSE, RESUME
            // and LOOP.
            case PLAY -> SequencePlayback.play(server, stringValue);
            case STOP -> {
                // An empty name picks the overload without a sequence name; a non-empty one is
                // passed to the named overload.
                if (s.isEmpty()) SequencePlayback.stop(server);
                else SequencePlayback.stop(server, s);
                SequencesSyncPacket.broadcast(server);
            }
            case PAUSE -> {
                if (s.isEmpty()) SequencePlayback.pause(server);
                else SequencePlayback.pause(server, s);
                SequencesSyncPacket.broadcast(server);
            }
            case RESUME -> {
                if (s.isEmpty()) SequencePlayback.resume();
                else SequencePlayback.resume(s);
                SequencesSyncPacket.broadcast(server);
            }
            case NEXT -> SequencePlayback.next(server, s);
            case PREV -> SequencePlayback.prev(server, s);
            // intValue is read only by GOTO, DELETE_CUE and RENAME_CUE, and boolValue only by
            // LOOP.
            case GOTO -> SequencePlayback.gotoCue(server, s, intValue);
            case LOOP -> {
                if (s.isEmpty()) SequencePlayback.setLoop(boolValue);
                else SequencePlayback.setLoop(s, boolValue);
                SequencesSyncPacket.broadcast(server);
            }
            case SELECT -> {
                // The broadcast is sent only when the call returns true, so a rejected select,
                // create or delete sends nothing.
                if (SequencePlayback.select(stringValue)) SequencesSyncPacket.broadcast(server);
            }
            case CREATE -> {
                if (SequenceStorage.create(stringValue)) SequencesSyncPacket.broadcast(server);
            }
            case DELETE -> {
                if (SequenceStorage.deleteByName(stringValue)) {
                    // Playback under the deleted name is stopped only after storage has confirmed
                    // the removal.
                    SequencePlayback.stop(server, stringValue);
                    SequencesSyncPacket.broadcast(server);
                }
            }
            case ADD_CUE -> {
                if (addCueFromSelection(player, server)) SequencesSyncPacket.broadcast(server);
            }
            case DELETE_CUE -> {
                if (deleteCue(intValue)) SequencesSyncPacket.broadcast(server);
            }
            case RENAME_CUE -> {
                if (renameCue(intValue, stringValue)) SequencesSyncPacket.broadcast(server);
            }
            case RENAME_SEQ -> {
                if (renameSequence(stringValue)) SequencesSyncPacket.broadcast(server);
            }
            // REQUEST changes nothing and answers with a sync to every online player, not only to
            // the sender.
            case REQUEST -> SequencesSyncPacket.broadcast(server);
        }
    }

    /**
     * Returns false without saving when no sequence is selected or no stored sequence has that
     * name. Otherwise it returns true, even when no selected block is a spotlight and the new
     * cue's values map is empty.
     */
    private static boolean addCueFromSelection(class_3222 player, MinecraftServer server) {
        String seqName = SequencePlayback.selectedName();
        if (seqName == null || seqName.isEmpty()) return false;
        Map<String, Object> seq = SequenceStorage.findByName(seqName);
        if (seq == null) return false;
        List<Object> cues = Json.arr(seq.get("cues"));
        // dim is the sender's world identifier as a string and prefixes every key, so equal
        // coordinates in different worlds get different keys.
        String dim = player.method_51469().method_27983().method_29177().toString();
        List<class_2338> positions = SpotlightCommands.selectedPositions(player);
        Map<String, Object> values = new LinkedHashMap<>();
        for (class_2338 pos : positions) {
            class_2586 be = player.method_51469().method_8321(pos);
            // Selected positions without a MovingHeadSpotlightBlockEntity are skipped without any
            // message.
            if (be instanceof MovingHeadSpotlightBlockEntity spotlight) {
                Map<String, Object> props = new LinkedHashMap<>();
                // Numeric properties are stored as doubles and flags as booleans; brightness here
                // is the stored getBrightness value.
                props.put("pan", (double) spotlight.getPan());
                props.put("tilt", (double) spotlight.getTilt());
                props.put("brightness", (double) spotlight.getBrightness());
                props.put("red", (double) spotlight.getRed());
                props.put("green", (double) spotlight.getGreen());
                props.put("blue", (double) spotlight.getBlue());
                props.put("beamLength", (double) spotlight.getBeamLength());
                props.put("beamWidth", (double) spotlight.getBeamWidth());
                props.put("active", spotlight.isActive());
                props.put("core", spotlight.isShowCore());
                // A spotlight at 10, 64, -5 is keyed as dim + ":10:64:-5", so the key order is
                // world, x, y, z.
                values.put(dim + ":" + pos.method_10263() + ":" + pos.method_10264() + ":" + pos.method_10260(), props);
            }
        }
        Map<String, Object> cue = new LinkedHashMap<>();
        // The name counts from the current length: with three cues the new one is "Cue4". After
        // deleting one of three cues, the next add is named "Cue3" again, so cue names need not be
        // unique.
        cue.put("name", "Cue" + (cues.size() + 1));
        cue.put("values", values);
        // New cues start with a fade time of 1.0 and a wait time of 0.0.
        cue.put("fadeTime", 1.0d);
        cue.put("waitTime", 0.0d);
        cues.add(cue);
        saveSelected(seqName, seq);
        return true;
    }

    /**
     * With three cues, index -1 or 3 returns false and saves nothing, while 0..2 removes that cue
     * and shifts the later ones down by one.
     */
    private static boolean deleteCue(int index) {
        String seqName = SequencePlayback.selectedName();
        if (seqName == null || seqName.isEmpty()) return false;
        Map<String, Object> seq = SequenceStorage.findByName(seqName);
        if (seq == null) return false;
        List<Object> cues = Json.arr(seq.get("cues"));
        if (index < 0 || index >= cues.size()) return false;
        cues.remove(index);
        saveSelected(seqName, seq);
        return true;
    }

    private static boolean renameCue(int index, String newName) {
        // The new name is checked before any lookup, so an invalid name leaves storage untouched.
        if (!SequenceStorage.validName(newName)) return false;
        String seqName = SequencePlayback.selectedName();
        if (seqName == null || seqName.isEmpty()) return false;
        Map<String, Object> seq = SequenceStorage.findByName(seqName);
        if (seq == null) return false;
        List<Object> cues = Json.arr(seq.get("cues"));
        if (index < 0 || index >= cues.size()) return false;
        // Only the cue's name changes; its values and timings stay as they were.
        Map<String, Object> cue = Json.obj(cues.get(index));
        cue.put("name", newName);
        saveSelected(seqName, seq);
        return true;
    }

    private static boolean renameSequence(String newName) {
        if (!SequenceStorage.validName(newName)) return false;
        String oldName = SequencePlayback.selectedName();
        if (oldName == null || oldName.isEmpty()) return false;
        Map<String, Object> seq = SequenceStorage.findByName(oldName);
        if (seq == null) return false;
        // The map is renamed before saveSelected, which still finds the stored entry by oldName.
        // Renaming "Intro" to "Opening" replaces the entry named "Intro" with this map, now named
        // "Opening".
        seq.put("name", newName);
        saveSelected(oldName, seq);
        // Playback is told of the rename only after the list has been written.
        SequencePlayback.renamed(oldName, newName);
        return true;
    }

    /**
     * Replaces the first stored entry whose name equals oldName with updated, then saves the whole
     * list as one JSON string; if no entry matches, the list is saved unchanged. Next it reads the
     * name from updated, falling back to oldName. It re-selects that name when it equals the
     * selected name and passes it to setSelectedNameInternal when it equals the playing name.
     */
    private static void saveSelected(String oldName, Map<String, Object> updated) {
        List<Object> all = SequenceStorage.loadAll();
        for (int i = 0; i < all.size(); i++) {
            Map<String, Object> entry = Json.obj(all.get(i));
            if (oldName.equals(Json.str(entry.get("name"), ""))) {
                all.set(i, updated);
                break;
            }
        }
        SequenceStorage.saveJson(Json.stringify(all));
        String newName = Json.str(updated.get("name"), oldName);
        if (newName.equals(SequencePlayback.selectedName())) SequencePlayback.select(newName);
        if (newName.equals(SequencePlayback.playingName())) SequencePlayback.setSelectedNameInternal(newName);
    }
}
