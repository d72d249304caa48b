/*
 * Drives a client-side editor and player for named cue sequences without changing any sequence
 * locally: every edit or playback action is sent as a SequenceControlPacket, and the screen only
 * shows what the latest snapshot from ClientSequenceStore says. Init registers the screen with the
 * store, then refresh parses the snapshot's sequence list and running-playback list into maps and
 * rebuild recreates every widget from them. New data therefore appears on screen only after
 * refresh or rebuild runs. The selection is kept locally as a numeric sequence id plus a cue
 * index, but the server is told of it by name. Playback buttons target a "focus" playback, which
 * is the selected sequence if it is running and otherwise the first running entry.
 */
package net.eltator.stagefx.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.eltator.stagefx.client.ClientSequenceStore;
import net.eltator.stagefx.network.SequenceControlPacket;
import net.eltator.stagefx.network.SequencesSyncPacket;
import net.eltator.stagefx.util.Json;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * StageFX sequence editor + playback controller. Manages sequences (create,
 * rename, delete, select), cues (+add / −delete), and playback (play/stop, pause,
 * prev/next, loop), and shows what is running.
 */
@Environment(EnvType.CLIENT)
public final class SequenceScreen extends class_437 {

    /**
     * Sequence objects parsed from state.json(), read through idOf, nameOf and each one's "cues"
     * array.
     */
    private final List<Map<String, Object>> seqs = new ArrayList<>();
    /**
     * One map per active playback from runningJson(), tied to a sequence only by matching "name",
     * and read for cueIndex, cueCount, paused and loop.
     */
    private final List<Map<String, Object>> running = new ArrayList<>();

    /**
     * A value of 0 means nothing is selected; refresh then picks the server's selection, or else
     * the first sequence.
     */
    private long selectedId;
    /**
     * Index into the selected sequence's cues, with -1 for no cue; refresh resets it once it
     * reaches cueCount(), e.g. index 3 when the sequence now has 3 cues.
     */
    private int selectedCue = -1;
    /**
     * Latest snapshot from the store, which can be null before any sync, so each reader checks it
     * first.
     */
    private SequencesSyncPacket state;
    /**
     * Replaced by a fresh, empty field on every rebuild.
     */
    private class_342 newNameField;

    public SequenceScreen() {
        super(class_2561.method_43470("StageFX — Sequences"));
    }

    /**
     * Registers with ClientSequenceStore before reading its snapshot, then refresh parses it and
     * builds all widgets.
     */
    @Override
    protected void method_25426() {
        ClientSequenceStore.setScreen(this);
        state = ClientSequenceStore.latest();
        refresh();
    }

    @Override
    public void method_25419() {
        ClientSequenceStore.setScreen(null);
        super.method_25419();
    }

    // Clear the back-reference when the screen is removed, so
    // ClientSequenceStore can't hold a stale screen.
    @Override
    public void method_25432() {
        ClientSequenceStore.setScreen(null);
        super.method_25432();
    }

    /** Reparse the synced JSON and rebuild the row widgets. */
    public void refresh() {
        // A null state, or a null or empty JSON string, leaves the list empty rather than being
        // parsed.
        state = ClientSequenceStore.latest();
        seqs.clear();
        if (state != null && state.json() != null && !state.json().isEmpty()) {
            for (Object o : Json.arr(Json.parse(state.json()))) {
                seqs.add(Json.obj(o));
            }
        }
        running.clear();
        if (state != null && state.runningJson() != null && !state.runningJson().isEmpty()) {
            for (Object o : Json.arr(Json.parse(state.runningJson()))) {
                running.add(Json.obj(o));
            }
        }
        // Keeps the selection valid after a delete or rename on the server by falling back to the
        // server's selection, or else the first sequence, and tells the server when that differs.
        if (!seqs.isEmpty() && (selectedId == 0 || !hasId(selectedId))) {
            // state cannot be null here, because seqs is only filled when state is non-null.
            Map<String, Object> pick = seqs.get(0);
            for (Map<String, Object> s : seqs) {
                if (nameOf(s).equals(state.selectedName())) {
                    pick = s;
                    break;
                }
            }
            selectedId = idOf(pick);
            // A SELECT goes out only when the pick differs by name from the server's, e.g. when no
            // name matched selectedName and the first sequence was taken.
            if (!nameOf(pick).equals(state.selectedName())) {
                send(SequenceControlPacket.Action.SELECT, nameOf(pick));
            }
        }
        // This must run after the id fix-up so that cueCount reads the sequence that is selected
        // now.
        if (selectedCue >= cueCount()) {
            selectedCue = -1;
        }
        rebuild();
    }

    /**
     * Linear scan comparing the rounded ids from idOf.
     */
    private boolean hasId(long id) {
        for (Map<String, Object> s : seqs) {
            if (idOf(s) == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the whole widget set from seqs, running, selectedId and selectedCue, so labels and
     * enabled states reflect only the data present when this last ran.
     */
    private void rebuild() {
        method_37067(); // clear children
        // Two panels: management on the LEFT, playback on the RIGHT — capped total
        // width and centered, with a GAP between so they never overlap on small GUI
        // scales or narrow windows.
        final int avail = Math.max(120, field_22789 - 20);
        // Window 400 wide: avail 380, totalW 380, left 10, colW (380-16)/2 = 182, rx 10+182+16 =
        // 208; at 1000 wide totalW caps at 600 and left is 200.
        final int totalW = Math.min(avail, 600);
        final int left = (field_22789 - totalW) / 2;
        final int gap = 16;
        final int colW = (totalW - gap) / 2;          // each panel's width
        final int rx = left + colW + gap;             // right panel origin

        // ── create / rename bar (spans the left panel) ──
        final int nameW = Math.max(60, colW - 128);  // room for Create + Rename beside it
        // With colW 182: nameW is floored to 60 and half is (182-60-8)/2 = 57, so Create spans
        // left+64..121 and Rename spans left+125..182.
        final int half = Math.max(40, (colW - nameW - 8) / 2);
        newNameField = new class_342(field_22793, left, 40, nameW, 20, class_2561.method_43470("Sequence name"));
        newNameField.method_1880(64);
        method_37063(newNameField);
        method_37063(class_4185.method_46430(class_2561.method_43470("Create"),
                button -> createSeq()).method_46434(left + nameW + 4, 40, half, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Rename"),
                button -> renameSeq()).method_46434(left + nameW + half + 8, 40, half, 20).method_46431());
        // Delete acts on the selected sequence; it ignores the text field.
        method_37063(class_4185.method_46430(class_2561.method_43470("Delete"),
                button -> deleteSeq()).method_46434(left, 64, colW, 20).method_46431());

        // ── LEFT panel: sequence list ──
        int y = 92;
        // Rows start at y 92 and step 18 pixels, one per sequence, with no limit on how many are
        // added.
        for (Map<String, Object> s : seqs) {
            boolean sel = idOf(s) == selectedId;
            // The ▶ prefix marks a sequence whose name matches a running entry.
            String label = (runningOf(nameOf(s)) != null ? "▶ " : "") + nameOf(s);
            class_4185 b = class_4185.method_46430(class_2561.method_43470(label), btn -> selectSeq(idOf(s)))
                    .method_46434(left, y, colW, 16).method_46431();
            if (sel) {
                b.field_22763 = false; // can't re-select the selected sequence
            }
            method_37063(b);
            y += 18;
        }

        // ── RIGHT panel: playback + cues, same panel width, clear gap from left ──
        final Map<String, Object> sel = selectedSeq();
        // Focus is worked out once per rebuild and decides which playback buttons are enabled.
        final Map<String, Object> focus = focusPlayback();
        // 5 playback buttons across the right panel.
        final int pg = 4;
        // With colW 182: pw = (182-16)/5 = 33, so Stop starts at rx + 37*4 = rx+148 and ends at
        // rx+181.
        final int pw = (colW - pg * 4) / 5;
        class_4185 prevBtn = class_4185.method_46430(class_2561.method_43470("Prev"),
                button -> send(SequenceControlPacket.Action.PREV)).method_46434(rx, 40, pw, 20).method_46431();
        class_4185 playBtn = class_4185.method_46430(class_2561.method_43470(playLabel()),
                button -> togglePlay()).method_46434(rx + (pw + pg), 40, pw, 20).method_46431();
        class_4185 pauseBtn = class_4185.method_46430(class_2561.method_43470(pauseLabel()),
                button -> togglePause()).method_46434(rx + (pw + pg) * 2, 40, pw, 20).method_46431();
        class_4185 nextBtn = class_4185.method_46430(class_2561.method_43470("Next"),
                button -> send(SequenceControlPacket.Action.NEXT)).method_46434(rx + (pw + pg) * 3, 40, pw, 20).method_46431();
        class_4185 stopBtn = class_4185.method_46430(class_2561.method_43470("Stop"),
                button -> send(SequenceControlPacket.Action.STOP)).method_46434(rx + (pw + pg) * 4, 40, pw, 20).method_46431();
        // Play stays enabled because togglePlay targets the selected sequence; the other four need
        // a running playback to act on.
        prevBtn.field_22763 = focus != null;
        pauseBtn.field_22763 = focus != null;
        nextBtn.field_22763 = focus != null;
        stopBtn.field_22763 = focus != null;
        method_37063(prevBtn);
        method_37063(playBtn);
        method_37063(pauseBtn);
        method_37063(nextBtn);
        method_37063(stopBtn);

        // Loop toggle and cue editing on the right panel, same width as the list.
        final int cw = (colW - 2 * pg) / 3;
        // The loop button sends the inverse of the focus playback's loop flag; with nothing
        // running it sends on=true with an empty name.
        method_37063(class_4185.method_46430(class_2561.method_43470(loopLabel()),
                button -> sendLoop(!isLoop())).method_46434(rx, 64, cw, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("+Cue"),
                button -> send(SequenceControlPacket.Action.ADD_CUE)).method_46434(rx + (cw + pg), 64, cw, 20).method_46431());
        // −Cue does nothing until a cue row has been picked, as deleteCue returns early.
        method_37063(class_4185.method_46430(class_2561.method_43470("−Cue"),
                button -> deleteCue()).method_46434(rx + (cw + pg) * 2, 64, cw, 20).method_46431());

        // ── RIGHT panel: cue list for the selected sequence ──
        if (sel != null) {
            List<Object> cues = Json.arr(sel.get("cues"));
            Map<String, Object> selRun = runningOf(nameOf(sel));
            // cueIndex arrives as a JSON number and is rounded; -1 means the selected sequence
            // isn't running, so no cue row gets the ▶ marker.
            int runCue = selRun == null ? -1 : (int) Math.round(Json.num(selRun.get("cueIndex"), 0));
            int cy = 92;
            for (int i = 0; i < cues.size(); i++) {
                Map<String, Object> cue = Json.obj(cues.get(i));
                // Labels are numbered from 1 while idx stays 0-based, and a cue with no name shows
                // "Cue".
                String label = (i + 1) + ". " + Json.str(cue.get("name"), "Cue");
                if (runCue == i) {
                    label = "▶ " + label;
                }
                // This per-iteration copy gives the click handler a fixed index, since the loop
                // counter i changes.
                final int idx = i;
                class_4185 b = class_4185.method_46430(class_2561.method_43470(label), btn -> selectCue(idx))
                        .method_46434(rx, cy, colW, 16).method_46431();
                if (i == selectedCue) {
                    b.field_22763 = false;
                }
                method_37063(b);
                cy += 18;
            }
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_364 child : method_25396()) {
            if (child instanceof class_4068 drawable) {
                drawable.method_25394(context, mouseX, mouseY, delta);
            }
        }
        context.method_27534(field_22793, field_22785, field_22789 / 2, 18, 0xFFFFFF);
        // Global player status — visible at a glance, centered near the bottom.
        final String status;
        if (running.isEmpty()) {
            status = "Stopped";
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < running.size(); i++) {
                Map<String, Object> r = running.get(i);
                if (i > 0) {
                    sb.append("  |  ");
                }
                // The cue is shown 1-based: cueIndex 2 with cueCount 5 prints "name 3/5".
                sb.append(Json.str(r.get("name"), "?")).append(' ')
                        .append((int) Math.round(Json.num(r.get("cueIndex"), 0)) + 1).append('/')
                        .append((int) Math.round(Json.num(r.get("cueCount"), 0)));
                if (Json.bool(r.get("paused"), false)) {
                    sb.append(" (Paused)");
                }
            }
            // E.g. "2 running: A 1/4  |  B 3/3 (Paused)".
            status = running.size() + " running: " + sb;
        }
        context.method_27534(field_22793, class_2561.method_43470(status), field_22789 / 2, field_22790 - 24, 0xAAAAAA);
    }

    // -- selection

    private Map<String, Object> selectedSeq() {
        // Returns null when no sequence carries selectedId.
        for (Map<String, Object> s : seqs) {
            if (idOf(s) == selectedId) {
                return s;
            }
        }
        return null;
    }

    /**
     * Exact name match, first entry wins; a null or empty name never matches.
     */
    private Map<String, Object> runningOf(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (Map<String, Object> r : running) {
            if (name.equals(Json.str(r.get("name"), ""))) {
                return r;
            }
        }
        return null;
    }

    private boolean selectedRunning() {
        Map<String, Object> s = selectedSeq();
        return s != null && runningOf(nameOf(s)) != null;
    }

    /**
     * Prefers the selected sequence's playback; otherwise it takes the first running entry (the
     * loop returns on its first item), or null when nothing runs.
     */
    private Map<String, Object> focusPlayback() {
        Map<String, Object> sel = selectedSeq();
        if (sel != null) {
            Map<String, Object> r = runningOf(nameOf(sel));
            if (r != null) {
                return r;
            }
        }
        for (Map<String, Object> r : running) {
            return r;
        }
        return null;
    }

    private void selectSeq(long id) {
        selectedId = id;
        // Cue indexes belong to the previous sequence, so the cue choice is cleared.
        selectedCue = -1;
        // Tell the server which sequence is now selected.
        Map<String, Object> s = selectedSeq();
        if (s != null) {
            send(SequenceControlPacket.Action.SELECT, nameOf(s));
        }
        rebuild();
    }

    private void selectCue(int index) {
        selectedCue = index;
        rebuild();
    }

    /** Remove every whitespace character so names can't contain spaces or tabs. */
    private static String stripWhitespace(String raw) {
        // null becomes "", which callers treat as a blank field; e.g. " my seq " becomes "myseq".
        if (raw == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char ch = raw.charAt(i);
            if (!Character.isWhitespace(ch)) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    // -- create / rename / delete

    private void createSeq() {
        // A blank or all-whitespace entry falls back to "Seq" plus list size + 1, e.g. "Seq4" when
        // three sequences exist.
        String name = stripWhitespace(newNameField == null ? "" : newNameField.method_1882());
        if (name.isEmpty()) {
            name = "Seq" + (seqs.size() + 1);
        }
        // seqs isn't touched here; it only changes when refresh reads a newer snapshot.
        send(SequenceControlPacket.Action.CREATE, name);
        if (newNameField != null) {
            newNameField.method_1852("");
        }
    }

    private void renameSeq() {
        String name = stripWhitespace(newNameField == null ? "" : newNameField.method_1882());
        // Needs both a non-blank name and a selected sequence; the packet carries only the new
        // name, not the old one.
        if (name.isEmpty() || selectedSeq() == null) {
            return;
        }
        send(SequenceControlPacket.Action.RENAME_SEQ, name);
        if (newNameField != null) {
            newNameField.method_1852("");
        }
    }

    private void deleteSeq() {
        Map<String, Object> s = selectedSeq();
        if (s == null) {
            return;
        }
        send(SequenceControlPacket.Action.DELETE, nameOf(s));
        // Zeroing the id makes the next refresh fall back to the server's selection or the first
        // sequence; there is no rebuild here, so the widgets still show the old list until then.
        selectedId = 0;
        selectedCue = -1;
    }

    private void deleteCue() {
        if (selectedCue < 0) {
            return;
        }
        // send copies selectedCue into the packet's cue field for this action.
        send(SequenceControlPacket.Action.DELETE_CUE);
    }

    // -- playback

    private void togglePlay() {
        Map<String, Object> s = selectedSeq();
        if (s == null) {
            return;
        }
        // Names the selected sequence explicitly, so it stops when that sequence is running and
        // plays it otherwise, regardless of the focus playback.
        send(selectedRunning() ? SequenceControlPacket.Action.STOP : SequenceControlPacket.Action.PLAY, nameOf(s));
    }

    private void togglePause() {
        Map<String, Object> f = focusPlayback();
        if (f == null) {
            return;
        }
        // Acts on the focus playback, which is a different sequence from the selected one whenever
        // the selected one isn't running.
        send(Json.bool(f.get("paused"), false) ? SequenceControlPacket.Action.RESUME : SequenceControlPacket.Action.PAUSE,
                Json.str(f.get("name"), ""));
    }

    private String pauseLabel() {
        Map<String, Object> f = focusPlayback();
        if (f != null && Json.bool(f.get("paused"), false)) {
            return "Resume";
        }
        return "Pause";
    }

    private void send(SequenceControlPacket.Action action) {
        send(action, null);
    }

    /**
     * A non-null name is sent as given; with null, SELECT and PLAY take the selected sequence's
     * name, the playback actions take the focus playback's name, and others send "". The cue field
     * is 0 except for DELETE_CUE, and the flag is always false.
     */
    private void send(SequenceControlPacket.Action action, String name) {
        String n = "";
        int cue = 0;
        if (name != null) {
            n = name;
        } else {
            switch (action) {
                case SELECT, PLAY -> {
                    Map<String, Object> s = selectedSeq();
                    if (s != null) {
                        n = nameOf(s);
                    }
                }
                case STOP, PAUSE, RESUME, NEXT, PREV, GOTO, LOOP -> {
                    Map<String, Object> f = focusPlayback();
                    if (f != null) {
                        n = Json.str(f.get("name"), "");
                    }
                }
                default -> { }
            }
        }
        if (action == SequenceControlPacket.Action.DELETE_CUE) {
            cue = selectedCue;
        }
        ClientPlayNetworking.send(new SequenceControlPacket(action, n, cue, false));
    }

    /**
     * Builds its packet directly, since this is the only path that sets the boolean flag, which
     * carries the wanted loop state.
     */
    private void sendLoop(boolean on) {
        Map<String, Object> f = focusPlayback();
        ClientPlayNetworking.send(new SequenceControlPacket(
                SequenceControlPacket.Action.LOOP, f == null ? "" : Json.str(f.get("name"), ""), 0, on));
    }

    private String playLabel() {
        return selectedRunning() ? "Stop" : "Play";
    }

    private String loopLabel() {
        return "Loop: " + (isLoop() ? "ON" : "OFF");
    }

    /**
     * False when nothing runs, so the label then reads OFF.
     */
    private boolean isLoop() {
        Map<String, Object> f = focusPlayback();
        return f != null && Json.bool(f.get("loop"), false);
    }

    /**
     * 0 when nothing is selected, so refresh then clears any selectedCue of 0 or more.
     */
    private int cueCount() {
        Map<String, Object> s = selectedSeq();
        return s == null ? 0 : Json.arr(s.get("cues")).size();
    }

    /**
     * JSON numbers come back as floating values and are rounded; a missing id reads as 0, the same
     * value that means no selection.
     */
    private static long idOf(Map<String, Object> s) {
        return Math.round(Json.num(s.get("id"), 0));
    }

    /**
     * "?" stands in for a missing name and is then used for matching and in SELECT and DELETE
     * packets alike.
     */
    private static String nameOf(Map<String, Object> s) {
        return Json.str(s.get("name"), "?");
    }
}
