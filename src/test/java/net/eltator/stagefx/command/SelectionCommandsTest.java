/*
 * Covers how /mh builds and reads a selection: creating spotlights on a looked-at surface or at
 * coordinates, then selecting and deselecting by look, coordinates, alias, "all" or a nearby
 * radius, and listing the result. Each player keeps a selection of their own, while the console
 * and command blocks share a single one. Every case compares the exact chat reply.
 */
package net.eltator.stagefx.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.eltator.stagefx.HostTest;
import net.minecraft.Host;
import net.minecraft.class_2168;
import net.minecraft.class_243;

class SelectionCommandsTest extends HostTest {

    @Test
    void createSelectDeselectAndList() {
        Host.look(player, 2.5, 64, 0.5);
        // The look hits the top of the block below, so the spotlight stands on it with foot DOWN;
        // a create with coordinates gives foot UP instead.
        assertEquals(List.of("Moving Head Spotlight placed at 2, 64, 0 [foot DOWN]. Use /mh select to add it to your selection."),
                command("/mh create"));
        assertEquals(List.of("Moving Head Spotlight placed at 0, 64, 3 [foot UP]."), command("/mh create 0 64 3"));
        assertEquals(List.of("[error] There is already a block at 0, 64, 3."), command("/mh create 0 64 3"));
        assertEquals("stagefx:moving_head_spotlight[foot=up]", Host.block(0, 64, 3));
        command("/mh create 5 64 5");
        // The console selects 5 64 5 so that alias set can name it "far".
        console("mh select 5 64 5");
        console("mh alias set far");

        assertEquals(List.of("Selected far at 5, 64, 5 (1 total)"), command("/mh select far"));
        Host.look(player, 1.5, 63.5, 0.5);
        // The looked-at block at 1 63 0 is not a spotlight.
        assertEquals(List.of("[error] That block is not a Moving Head Spotlight."), command("/mh select"));
        Host.look(player, 2.5, 64.5, 0.5);
        assertEquals(List.of("Selected spotlight at 2, 64, 0 (2 total)"), command("/mh select"));
        // "all" adds only 0 64 3, the one not yet selected.
        assertEquals(List.of("Selected 1 new spotlight(s) (3 total in selection)"), command("/mh select all"));
        // Selecting an already-selected fixture by coordinates still replies as a selection, with
        // the total unchanged at 3.
        assertEquals(List.of("Selected spotlight at 0, 64, 3 (3 total)"), command("/mh select 0 64 3"));
        // Using the block turns 2 64 0 off, and attacking breaks 0 64 3; the list keeps the broken
        // one, marked [missing].
        Host.use(player);
        Host.look(player, 0.5, 64.5, 3.5);
        Host.attack(player);
        // Entries appear in selection order, each with its alias in parentheses.
        assertEquals(List.of("Selection (3):\n  1. 5, 64, 5 ON (far)\n  2. 2, 64, 0 OFF\n  3. 0, 64, 3 [missing]\n"),
                command("/mh list"));
        Host.look(player, 2.5, 64.5, 0.5);
        assertEquals(List.of("Deselected spotlight at 2, 64, 0 (2 remaining)"), command("/mh deselect"));
        assertEquals(List.of("Cleared selection (2 spotlights removed)."), command("/mh deselect all"));
        // The console still holds 5, 64, 5 from setting the alias.
        assertEquals(List.of("Selected 1 new spotlight(s) within 3 blocks (2 total)"), console("mh select nearby 3"));
    }

    @Test
    void consoleAndCommandBlocksShareOneSelectionApartFromPlayers() {
        command("/mh create 1 64 1");
        String none = "[error] No spotlight selected. From console/command blocks select first with /mh select <x> <y> <z>"
                + " (or \"all\" / \"nearby <r>\").";
        assertEquals(List.of(none), console("mh status"));
        assertEquals(List.of("[error] Cannot look at a block from console/command blocks. Use /mh select <x> <y> <z> instead."),
                console("mh select"));
        assertEquals(List.of("[error] Cannot look at a surface from console/command blocks. Use /mh create <x> <y> <z> instead."),
                console("mh create"));
        assertEquals(List.of("[error] Cannot look at a block from console/command blocks. Use /mh deselect all instead."),
                console("mh deselect"));

        // A command block at 1.5 66 1.5 with permission level 2, so "~ ~-2 ~" resolves to 1 64 1.
        class_2168 commandBlock = new class_2168(Host.server(), Host.server().overworld(), new class_243(1.5, 66, 1.5), null, 2);
        assertEquals(List.of("Selected spotlight at 1, 64, 1 (1 total)"), Host.command(commandBlock, "mh select ~ ~-2 ~"));
        // The console sees what the command block selected, while the player's own selection stays
        // empty.
        assertEquals(List.of("Selection (1):\n  1. 1, 64, 1 ON\n"), console("mh list"));
        assertEquals(List.of("Toggled 1 spotlight(s) — now OFF"), console("mh toggle"));
        assertEquals(List.of("Selection is empty. Use /movinghead select to add spotlights."), command("/mh list"));
        assertEquals(List.of("Cleared selection (1 spotlights removed)."), Host.command(commandBlock, "mh deselect all"));
        // Clearing from the command block empties the console's selection too.
        assertEquals(List.of(none), console("mh toggle"));
    }

    @Test
    void selectRulesAndRefusals() {
        command("/mh create 2 65 0");
        command("/mh create 2 66 0");
        command("/mh create 0 64 -1");
        command("/mh create 600 64 0");
        // Radius 2.5 from (0, 64, 0): (2, 1, 0) is inside, (2, 2, 0) is not.
        assertEquals(List.of("Selected 2 new spotlight(s) within 2 blocks (2 total)"), command("/mh select nearby 2.5"));
        assertEquals(List.of("Selection (2):\n  1. 0, 64, -1 ON\n  2. 2, 65, 0 ON\n"), command("/mh list"));
        assertEquals(List.of("No spotlights found within 1  blocks."), command("/mh select nearby 1"));
        assertEquals(List.of("[error] Float must not be less than 1.0, found 0.5"), command("/mh select nearby 0.5"));
        // Chunks more than 32 away are not scanned.
        assertEquals(List.of("Selected 1 new spotlight(s) (3 total in selection)"), command("/mh select all"));
        // Once everything found is already selected, "all" reports nothing found.
        assertEquals(List.of("No spotlights found in loaded chunks."), command("/mh select all"));
        // Fractional coordinates select the block they fall in.
        assertEquals(List.of("Selected spotlight at 0, 64, -1 (3 total)"), command("/mh select 0.7 64.2 -0.5"));
        assertEquals(List.of("[error] No Moving Head Spotlight at 9, 64, 9."), command("/mh select 9 64 9"));
        assertEquals(List.of("[error] No alias named nope. See /mh alias list."), command("/mh select nope"));

        Host.look(player, 0.5, 64.5, -0.5);
        assertEquals(List.of("That spotlight is already selected."), command("/mh select"));
        Host.look(player, 3, 63, 3);
        assertEquals(List.of("That spotlight was not in your selection."), command("/mh deselect"));
        Host.look(player, 0.5, 90, 0.5);
        // Looking at the sky, select, deselect and create each refuse with their own message.
        assertEquals(List.of("[error] Look at a Moving Head Spotlight to select it."), command("/mh select"));
        assertEquals(List.of("[error] Look at a spotlight to deselect it."), command("/mh deselect"));
        assertEquals(List.of("[error] Look at a surface to place the spotlight."), command("/mh create"));
    }
}
