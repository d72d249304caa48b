/*
 * Tests the desk screen by driving a simulated client through commands, typed text and button
 * clicks, then comparing the flattened screen text. desk() is the single view every assertion
 * reads: it joins the drawn lines and appends the status line after " | ". libraryAndDesk uses
 * server commands to build one selected spotlight and sequence A with two cues, then opens the
 * desk. create adds further sequences through the desk's own Create button. Lit rows and cues
 * carry "▶" while running, and the status line reports the running sequence as cue index over cue
 * count.
 */
package net.eltator.stagefx.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.eltator.stagefx.HostTest;
import net.minecraft.Host;

class DeskScreenTest extends HostTest {
    /**
     * Transport row with nothing running; "(inactive)" trails each button a click cannot press,
     * which the assertFalse loop in the transport test confirms for Prev, Pause, Next and Stop.
     */
    private static final String IDLE = "[Prev] (inactive) [Play] [Pause] (inactive) [Next] (inactive) [Stop] (inactive) [Loop: OFF] [+Cue] [−Cue]";

    /** The open desk below its name bar: rows, transport and cues, then " | " and the status line. */
    private static String desk() {
        // The first four lines and the last two are skipped; only the very last line is added back
        // as the status, so the second-to-last line never takes part in any comparison.
        List<String> drawn = Host.screen();
        return String.join(" ", drawn.subList(4, drawn.size() - 2)) + " | " + drawn.get(drawn.size() - 1);
    }

    /** A sequence's id is the millisecond it was created in, so two creates must not share one. */
    private static void create(String name) throws InterruptedException {
        Thread.sleep(2);
        Host.type(name);
        Host.click("Create");
    }

    /** Selected spotlight 0 64 2, sequence A of two cues (1 s fade each) from commands, and the desk open. */
    private void libraryAndDesk(String... more) throws InterruptedException {
        command("/mh create 0 64 2");
        command("/mh select 0 64 2");
        command("/mh sequence create A");
        command("/mh sequence select A");
        command("/mh sequence addcue");
        command("/mh sequence addcue");
        command("/mh desk");
        // Extra names are created from the open desk, so they become rows after A.
        for (String name : more) create(name);
    }

    @Test
    void deskEditsAndPlaysTheLibrary() throws Exception {
        command("/mh create 0 64 2");
        command("/mh select 0 64 2");
        // The console is refused, while a player's /mh desk opens the screen and sends no chat
        // lines.
        assertEquals(List.of("[error] The desk UI can only be opened by a player."), console("mh desk"));
        assertEquals(List.of(), command("/mh desk"));
        assertEquals(IDLE + " | Stopped", desk());
        create("Show1");
        // An empty name still creates a sequence, and it gets the default label Seq2 that the next
        // click finds.
        create("");
        // click returns true only when a button with that exact label was drawn and could be
        // pressed.
        assertTrue(Host.click("Seq2"));
        Host.type("Finale");
        Host.click("Rename");
        Host.click("+Cue");
        Host.click("+Cue");
        assertTrue(Host.click("2. Cue2"));
        Host.click("−Cue");
        assertEquals("[Show1] [Finale] (inactive) " + IDLE + " [1. Cue1] | Stopped", desk());
        // +Cue stores the selected fixture's current values in sequences.json, keyed as
        // dimension:x:y:z; here that is the fixture's pan of 180.0.
        assertTrue(Files.readString(runDir.resolve("config/stagefx/sequences.json"))
                .contains("{\"name\":\"Cue1\",\"values\":{\"minecraft:overworld:0:64:2\":{\"pan\":180.0,"));

        Host.click("Play");
        // While Finale runs, its row and its cue gain "▶", the Play slot turns into Stop, and
        // Prev, Pause and Next become active.
        assertEquals("[Show1] [▶ Finale] (inactive) [Prev] [Stop] [Pause] [Next] [Stop] [Loop: OFF] [+Cue] [−Cue] [▶ 1. Cue1]"
                + " | 1 running: Finale 1/1", desk());
        Host.click("Stop");
        // Deleting the stopped, lit Finale leaves Show1 as the only row, and Show1 is now lit.
        Host.click("Delete");
        assertEquals("[Show1] (inactive) " + IDLE + " | Stopped", desk());
        // After a Delete, the row now lit is the one the buttons act on.
        Host.type("Last");
        Host.click("Rename");
        Host.click("+Cue");
        assertEquals("[Last] (inactive) " + IDLE + " [1. Cue1] | Stopped", desk());
    }

    @Test
    void theLitRowIsTheServersSelection() throws Exception {
        command("/mh desk");
        create("Solo");
        Host.click("+Cue");
        assertEquals("[Solo] (inactive) " + IDLE + " [1. Cue1] | Stopped", desk());
        // Sequences made by commands while the screen is closed show up when it opens again, and
        // the server's selected sequence decides which row is lit.
        Host.close();
        for (String name : List.of("Spare", "Side")) {
            Thread.sleep(2);
            command("/mh sequence create " + name);
        }
        command("/mh sequence select Side");
        command("/mh desk");
        Host.click("+Cue");
        assertEquals("[Solo] [Spare] [Side] (inactive) " + IDLE + " [1. Cue1] | Stopped", desk());
    }

    @Test
    void transportActsOnTheRunningSequenceAndIdlesWithoutOne() throws Exception {
        libraryAndDesk("B");
        for (String idle : List.of("Prev", "Pause", "Next", "Stop")) assertFalse(Host.click(idle), idle);
        Host.click("Play");
        Host.click("Pause");
        // With 1 s fades, 20 ticks move one cue, so 40 unpaused ticks would finish A; paused, it
        // stays at 1/2.
        Host.tick(40);
        assertEquals("[▶ A] (inactive) [B] [Prev] [Stop] [Resume] [Next] [Stop] [Loop: OFF] [+Cue] [−Cue] [▶ 1. Cue1] [2. Cue2]"
                + " | 1 running: A 1/2 (Paused)", desk());
        Host.click("Resume");
        Host.click("Loop: OFF");
        // With B selected and idle, Play starts B while the transport follows A, the one running.
        Host.click("B");
        // Next moves A, the running sequence, from 1/2 to 2/2, even though B is the lit row.
        Host.click("Next");
        assertEquals("[▶ A] [B] (inactive) [Prev] [Play] [Pause] [Next] [Stop] [Loop: ON] [+Cue] [−Cue] | 1 running: A 2/2", desk());
        Host.click("Prev");
        assertTrue(desk().endsWith(" | 1 running: A 1/2"));
        Host.click("Stop");
        assertEquals("[A] [B] (inactive) " + IDLE + " | Stopped", desk());
    }

    @Test
    void commandsAndTicksMoveThePlaybackTheDeskShows() throws Exception {
        libraryAndDesk();
        command("/mh sequence play A");
        assertTrue(desk().endsWith("[▶ 1. Cue1] [2. Cue2] | 1 running: A 1/2"));
        // Each 20 ticks advances one cue; after the second 20, with loop off, A ends and the
        // status returns to Stopped.
        Host.tick(20);
        assertTrue(desk().endsWith("[1. Cue1] [▶ 2. Cue2] | 1 running: A 2/2"));
        Host.tick(20);
        assertEquals("[A] (inactive) " + IDLE + " [1. Cue1] [2. Cue2] | Stopped", desk());
        command("/mh sequence play A");
        command("/mh sequence next");
        assertTrue(desk().endsWith(" | 1 running: A 2/2"));
        command("/mh sequence stop");
        assertTrue(desk().endsWith(" | Stopped"));
    }

    @Test
    void desksSelectionsFollowSyncsAndBadInputChangesNothing() throws Exception {
        libraryAndDesk("My Show", "B");
        // A second "B", and renaming the lit row to the taken name, leave the rows unchanged; "My
        // Show" is shown as MyShow.
        create("B");
        Host.click("Rename");
        assertEquals("[A] (inactive) [MyShow] [B] " + IDLE + " [1. Cue1] [2. Cue2] | Stopped", desk());
        // Deleting the last cue clears the cue selection, so −Cue after +Cue deletes nothing.
        Host.click("2. Cue2");
        Host.click("−Cue");
        Host.click("+Cue");
        Host.click("−Cue");
        assertTrue(desk().endsWith("[−Cue] [1. Cue1] [2. Cue2] | Stopped"));

        Host.close();
        command("/mh sequence play A");
        // A closed desk draws no lines.
        assertEquals(List.of(), Host.screen());
        command("/mh desk");
        // On reopening, the desk shows A already running from the command.
        assertTrue(desk().startsWith("[▶ A] (inactive) [MyShow] [B] [Prev] [Stop]"));
    }
}
