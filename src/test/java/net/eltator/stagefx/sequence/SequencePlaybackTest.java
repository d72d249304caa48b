/*
 * Drives sequence editing and playback through chat commands on a running host, then checks the
 * replies, the JSON from /mh sequence state, scoreboard values and fixture poses. state parses
 * that JSON. twoCues records a two-cue sequence on one fixture and then moves the fixture to a
 * third pose for playback to fade from. sequences writes the sequences file straight into the run
 * directory, so a test can set fields the commands here never set. A cue added by command has
 * fadeTime 1.0, which these tests see as a 20-tick fade, so poses are checked after counted ticks.
 */
package net.eltator.stagefx.sequence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.eltator.stagefx.HostTest;
import net.eltator.stagefx.blockentity.MovingHeadSpotlightBlockEntity;
import net.eltator.stagefx.util.BeamMath;
import net.eltator.stagefx.util.Json;
import net.minecraft.Host;
import net.minecraft.class_243;
import net.minecraft.class_3222;

class SequencePlaybackTest extends HostTest {

    /**
     * The selected name is held outside the test instance, so it is reset to empty before each
     * test to keep one test's selection out of the next.
     */
    @BeforeEach
    void noSequenceSelected() {
        SequencePlayback.setSelectedNameInternal("");
    }

    /** `/mh sequence state`, parsed. */
    private Map<String, Object> state() {
        // Json stores every number as a double, so indexes and counts read from this map compare
        // with 0.0, 1.0 and so on.
        return Json.obj(Json.parse(command("/mh sequence state").get(0)));
    }

    /**
     * Allows 1e-3 of error, since fades produce float values between cue poses.
     */
    private void assertPose(float pan, float tilt, MovingHeadSpotlightBlockEntity s) {
        assertEquals(pan, s.getPan(), 1e-3);
        assertEquals(tilt, s.getTilt(), 1e-3);
    }

    /** A fixture at (x, 64, 0) and a sequence whose cues are pan 90 tilt 30, then pan 0 tilt -30 in red; the fixture is left at pan 45 in blue. */
    private MovingHeadSpotlightBlockEntity twoCues(String name, int x) {
        // Deselecting first keeps fixtures from earlier calls out of the cues, so a second call
        // with another x gives a sequence that drives only its own fixture.
        command("/mh deselect all");
        command("/mh create " + x + " 64 0");
        command("/mh select " + x + " 64 0");
        command("/mh sequence create " + name);
        command("/mh sequence select " + name);
        command("/mh rotate 90 30");
        command("/mh sequence addcue");
        command("/mh rotate 0 -30");
        command("/mh color 255 0 0");
        command("/mh sequence addcue");
        // Playback starts from this pose, so the first fade runs pan 45 to 90 and tilt 0 to 30.
        command("/mh rotate 45 0");
        command("/mh color 0 0 255");
        return fixture(x, 64, 0);
    }

    private void sequences(String json) throws IOException {
        Path file = runDir.resolve(SequenceStorage.SEQUENCES_FILE);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    @Test
    void sequencesAreCreatedFilledRenamedAndDeleted() {
        command("/mh create 0 64 0");
        assertEquals(List.of("Created sequence show."), command("/mh sequence create show"));
        assertEquals(List.of("[error] A sequence named show already exists."), command("/mh sequence create show"));
        assertEquals(List.of("Selected sequence show."), command("/mh sequence select show"));
        // A cue needs a non-empty fixture selection even when a sequence is selected.
        assertEquals(List.of("[error] Your selection is empty. Use /mh select first."), command("/mh sequence addcue"));
        command("/mh select 0 64 0");
        command("/mh rotate 90 30");
        assertEquals(List.of("Added cue with 1 fixture(s) to sequence show."), command("/mh sequence addcue"));
        Map<String, Object> cue = Json.obj(Json.arr(SequenceStorage.findByName("show").get("cues")).get(0));
        assertEquals("Cue1", cue.get("name"));
        assertEquals(1.0, cue.get("fadeTime"));
        // The untouched colour channels are the fixture's float defaults widened to double, hence
        // 0.9599999785423279 for 0.96f.
        assertEquals("{pan=90.0, tilt=30.0, brightness=1.0, red=1.0, green=0.9599999785423279, blue=0.8500000238418579, "
                + "beamLength=16.0, beamWidth=1.0, active=true, core=true}",
                Json.obj(cue.get("values")).get("minecraft:overworld:0:64:0").toString());
        assertEquals(List.of("Sequences:\n  • show (1 cues)\n"), command("/mh sequence list"));

        // Playing before the rename checks that the running playback takes the new name too.
        command("/mh sequence play show");
        assertEquals(List.of("Renamed sequence show to finale."), command("/mh sequence rename finale"));
        assertEquals("finale", state().get("playingName"));
        // The cue goes to finale because the selection followed the rename.
        assertEquals(List.of("Added cue with 1 fixture(s) to sequence finale."), command("/mh sequence addcue"));
        assertEquals(List.of("Sequences:\n  • finale (2 cues)\n"), command("/mh sequence list"));
        assertEquals(List.of("Deleted sequence finale."), command("/mh sequence delete finale"));
        Map<String, Object> idle = state();
        // Deleting a playing sequence also stops it: nothing plays and runningCount drops to 0.
        assertEquals(List.of(false, "", 0.0), List.of(idle.get("playing"), idle.get("playingName"), idle.get("runningCount")));
        assertEquals(List.of("[error] Sequence finale not found."), command("/mh sequence delete finale"));
    }

    @Test
    void libraryCommandsNeedASelectedExistingSequence() {
        String none = "[error] No sequence selected. Select one first with /mh sequence select <name>.";
        assertEquals(List.of(none), command("/mh sequence addcue"));
        assertEquals(List.of(none), command("/mh sequence rename x"));
        assertEquals(List.of("No sequences. Create one with /mh sequence create <name>."), command("/mh sequence list"));
        assertEquals(List.of("[error] Sequence nope not found."), command("/mh sequence select nope"));
        assertEquals(List.of("[error] Sequence nope not found."), command("/mh sequence play nope"));
        command("/mh sequence create show");
        command("/mh sequence select show");
        // Deletion leaves the selected name in place, so addcue and rename now report it missing
        // rather than unselected.
        command("/mh sequence delete show");
        assertEquals(List.of("[error] Selected sequence no longer exists."), command("/mh sequence addcue"));
        assertEquals(List.of("[error] Selected sequence no longer exists."), command("/mh sequence rename x"));
    }

    @Test
    void playbackFadesThroughEachCueThenEnds() {
        MovingHeadSpotlightBlockEntity s = twoCues("show", 0);
        Host.tick(1);
        assertEquals(List.of("Playing sequence show (1 running — sequences run simultaneously)."),
                command("/mh sequence play show"));
        // Halfway through the 20-tick first fade: pan 45 + (90 - 45) * 10/20 = 67.5 and tilt 0 +
        // 30 * 10/20 = 15.
        Host.tick(10);
        assertPose(67.5f, 15f, s);
        Host.tick(10);
        assertPose(90f, 30f, s);
        // The first cue kept the default colour, and the client-side copy reads green 0.96 once
        // that fade ends.
        assertEquals(0.96f, clientFixture(0, 64, 0).getGreen(), 0.01f);
        Host.tick(1);
        // One tick after the first fade ends, the cue score is already 2, so it counts cues from 1
        // and moves on as soon as cue two starts.
        assertEquals(List.of(1, 2, 2, 1), List.of(Host.score("playing"), Host.score("cue"), Host.score("cues"), Host.score("seqs")));
        // Forty ticks after play the second fade is complete, with that cue's red fully applied.
        Host.tick(19);
        assertPose(0f, -30f, s);
        assertEquals(List.of(1f, 0f, 0f), List.of(s.getRed(), s.getGreen(), s.getBlue()));
        // Playback reports stopped at once, but the scores reach 0 only after the next tick.
        assertEquals(false, state().get("playing"));
        Host.tick(1);
        assertEquals(List.of(0, 0, 0), List.of(Host.score("playing"), Host.score("cue"), Host.score("seqs")));
    }

    @Test
    void pauseSnapsAFadeBackAndTheTransportJumpsBetweenCues() {
        MovingHeadSpotlightBlockEntity s = twoCues("show", 0);
        command("/mh sequence play show");
        Host.tick(10);
        // Pausing halfway through the first fade snaps the fixture back to the pose it faded from,
        // 45 and 0, and it stays there while paused.
        assertEquals(List.of("Paused playback."), command("/mh sequence pause"));
        assertPose(45f, 0f, s);
        Host.tick(5);
        assertPose(45f, 0f, s);
        assertEquals(1, Host.score("paused"));
        assertEquals(List.of("Resumed playback."), command("/mh sequence resume"));
        // Resuming restarts the fade rather than continuing it: ten ticks later the pose is the
        // halfway 67.5 and 15 again, where a continued fade would be at 90 and 30.
        Host.tick(10);
        assertPose(67.5f, 15f, s);
        Host.tick(10);
        // cueIndex counts from 0, while goto below takes cue numbers from 1.
        assertEquals(1.0, state().get("cueIndex"));
        assertEquals(List.of("Backed to previous cue."), command("/mh sequence prev"));
        // A second prev at the first cue still succeeds and leaves index 0, just as a second next
        // at the last cue leaves index 1.
        assertEquals(List.of("Backed to previous cue."), command("/mh sequence prev"));
        assertEquals(0.0, state().get("cueIndex"));
        assertEquals(List.of("Advanced to next cue."), command("/mh sequence next"));
        assertEquals(List.of("Advanced to next cue."), command("/mh sequence next"));
        assertEquals(1.0, state().get("cueIndex"));
        assertEquals(List.of("Jumped to cue 1."), command("/mh sequence goto 1"));
        assertEquals(0.0, state().get("cueIndex"));
        // Cue 9 is out of range for a two-cue sequence.
        assertEquals(List.of("[error] Nothing is playing or cue index out of range."), command("/mh sequence goto 9"));
        assertEquals(List.of("Jumped to cue 2."), command("/mh sequence goto 2"));
        assertEquals(1.0, state().get("cueIndex"));
        assertEquals(List.of("Stopped all playback."), command("/mh sequence stop"));
        // After stop, transport commands fail because nothing is playing.
        assertEquals(List.of("[error] Nothing is playing."), command("/mh sequence next"));
        assertEquals(List.of("[error] Nothing is playing or cue index out of range."), command("/mh sequence goto 1"));
    }

    @Test
    void loopWrapsAndTwoSequencesRunEachOnItsOwn() {
        MovingHeadSpotlightBlockEntity a = twoCues("show", 0);
        MovingHeadSpotlightBlockEntity b = twoCues("side", 2);
        command("/mh sequence play show");
        Host.tick(5);
        // side starts five ticks after show, so their fades run out of step.
        command("/mh sequence play side");
        assertEquals(List.of("Loop mode ENABLED for show."), command("/mh sequence loop true show"));
        Host.tick(15);
        assertPose(90f, 30f, a);
        // side is 15 ticks into its first fade: pan 45 + 45 * 15/20 = 78.75 and tilt 30 * 15/20 =
        // 22.5.
        assertPose(45f + 45f * 15 / 20, 22.5f, b);
        Host.tick(20);
        // This index must be show's: 40 ticks in, its second fade has ended and loop wrapped it to
        // cue 0, while side, 35 ticks in, is still on its second cue.
        assertEquals(0.0, state().get("cueIndex"));
        assertEquals(List.of("Paused sequence side."), command("/mh sequence pause side"));
        // Pausing side partway through its second fade snaps b back to 90 and 30, the pose that
        // fade started from.
        assertPose(90f, 30f, b);
        Host.tick(6);
        assertPose(90f, 30f, b);
        // show is 6 ticks into the fade from its last cue back to its first: pan 0 + 90 * 6/20 =
        // 27 and tilt -30 + 60 * 6/20 = -12.
        assertPose(27f, -12f, a);
        // seqs counts both running sequences, one looping and one paused.
        assertEquals(List.of(1, 1, 2), List.of(Host.score("loop"), Host.score("paused"), Host.score("seqs")));
        assertEquals(List.of("Stopped sequence show."), command("/mh sequence stop show"));
        // Stopping a sequence that is not running is an error, not a silent no-op.
        assertEquals(List.of("[error] Sequence show is not playing."), command("/mh sequence stop show"));
        assertEquals("side", state().get("playingName"));
        assertEquals(List.of("Resumed sequence side."), command("/mh sequence resume side"));
        // Resumed, side restarts its second fade, which ends after 20 ticks and leaves nothing
        // playing, since show was stopped.
        Host.tick(20);
        assertEquals(false, state().get("playing"));
    }

    @Test
    void waitManualLoopAndLoopxAdvanceModes() throws IOException {
        // The cues carry no values, so only the cue index and phase are checked; cue 0 fades for
        // 10 ticks and then waits 10, and each 0.05 s fade lasts one tick.
        sequences("[{\"name\":\"modes\",\"cues\":["
                + "{\"fadeTime\":0.5,\"waitTime\":0.5},"
                + "{\"fadeTime\":0.05,\"advance\":\"loopx\",\"repeatCount\":3},"
                + "{\"fadeTime\":0.05,\"advance\":\"manual\"},"
                + "{\"fadeTime\":0.05,\"advance\":\"loop\"}]}]");
        command("/mh sequence play modes");
        Host.tick(10);
        // After the 10-tick fade of cue 0 comes its 10-tick wait.
        assertEquals(List.of(0.0, "wait"), List.of(state().get("cueIndex"), state().get("phase")));
        Host.tick(9);
        assertEquals(0.0, state().get("cueIndex"));
        Host.tick(3);
        // By tick 22 the wait is over and playback is on cue 1; one tick later it is on cue 2.
        assertEquals(1.0, state().get("cueIndex"));
        Host.tick(1);
        assertEquals(2.0, state().get("cueIndex"));
        Host.tick(30);
        // The manual cue holds, however many ticks pass, until next is given.
        assertEquals(List.of(2.0, "hold"), List.of(state().get("cueIndex"), state().get("phase")));
        command("/mh sequence next");
        Host.tick(30);
        // The final loop cue keeps playback running at index 3 instead of ending after the last
        // cue.
        assertEquals(List.of(3.0, "fade", true), List.of(state().get("cueIndex"), state().get("phase"), state().get("playing")));
    }

    @Test
    void cuesMoveTrackAndLeaveDisabledFieldsAlone() throws IOException {
        command("/mh create 0 70 0");
        MovingHeadSpotlightBlockEntity s = fixture(0, 70, 0);
        String key = "\"minecraft:overworld:0:70:0\":";
        // The first cue lists its brightness as disabled, so its 0.2 is never applied; the second
        // cue tracks @p and the third sets only a tilt.
        sequences("[{\"name\":\"fx\",\"cues\":["
                + "{\"fadeTime\":1,\"values\":{" + key + "{\"move\":\"circle\",\"brightness\":0.2,\"disabled\":[\"brightness\"]}}},"
                + "{\"fadeTime\":1,\"values\":{" + key + "{\"track\":\"@p\",\"pan\":10}}},"
                + "{\"fadeTime\":1,\"values\":{" + key + "{\"tilt\":10}}}]}]");
        command("/mh sequence play fx");
        Host.tick(5);
        assertPose(225f, 0f, s);
        Host.tick(5);
        assertPose(180f, -30f, s);
        Host.tick(5);
        assertPose(135f, 0f, s);
        // Brightness stays at 1 because the cue disables it.
        assertEquals(1f, s.getBrightness());

        // @p is the player nearest the fixture, not the console.
        class_3222 guest = Host.join("Guest", 0);
        Host.teleport(guest, 4, 66, 3);
        // Tick 25 falls in the second cue, whose track makes the guest the target.
        Host.tick(10);
        assertEquals(guest.method_5667(), s.getTrackingTarget());
        class_243 toEye = guest.method_33571().method_1020(class_243.method_24953(s.method_11016())).method_1029();
        // A dot product of 1 within 1e-4 checks that the beam direction from BeamMath lines up
        // with toEye.
        assertEquals(1.0, BeamMath.direction(s.getPan(), s.getTilt(), s.getFoot(), 0, false, false).method_1026(toEye), 1e-4);
        Host.tick(15);
        // Once the cue without a track takes over, the target is cleared while the sequence keeps
        // playing.
        assertNull(s.getTrackingTarget());
        assertTrue(SequencePlayback.isPlaying("fx"));
    }
}
