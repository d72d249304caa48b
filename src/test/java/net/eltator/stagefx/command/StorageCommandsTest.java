/*
 * Tests the /mh commands that save to JSON files under config/stagefx: master intensity, groups
 * and aliases. Each test reads the files back for their exact contents, and the master test also
 * restarts the host. result() sends a line straight through the server dispatcher so the command's
 * integer result can be checked. fixtures() places three spotlights at x 0, 2 and 4 on y 64, z 0.
 * A file that cannot be decoded makes the change fail and is left byte for byte as it was.
 */
package net.eltator.stagefx.command;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.eltator.stagefx.HostTest;
import net.eltator.stagefx.util.MasterIntensity;
import net.minecraft.Host;

class StorageCommandsTest extends HostTest {

    private String file(String name) throws IOException {
        return Files.readString(runDir.resolve("config/stagefx/" + name));
    }

    /** Runs a line as Player and gives back the command's result; its lines are in Host.drain(). */
    private int result(String line) throws CommandSyntaxException {
        // Clearing the drained lines first means the next drain holds only this command's output.
        Host.drain();
        // execute returns the command's integer result, such as 100 for the master query or the
        // count for alias clear.
        return Host.server().dispatcher().execute(line, Host.sourceOf(player));
    }

    private void fixtures() {
        for (int x = 0; x <= 4; x += 2) command("/mh create " + x + " 64 0");
    }

    @Test
    void masterIsSetSavedResyncedAndRestoredAtTheNextStart() throws Exception {
        command("/mh create 0 64 2");
        Host.tick(1);
        assertEquals(100, result("mh master"));
        assertEquals(List.of("Master intensity: 100%. Set it with /mh master <0-100>."), Host.drain());
        assertEquals(List.of("Master intensity set to 50% — all fixtures scale proportionally."), command("/mh master 50"));
        assertEquals("{\"value\":50}", file("master.json"));
        // Master scales the brightness the client sees to 0.5, while the server fixture keeps 1.0.
        assertEquals(0.5f, clientFixture(0, 64, 2).getBrightness());
        assertEquals(1f, fixture(0, 64, 2).getBrightness());
        Host.tick(1);
        // After a tick, the "master" score holds the percentage.
        assertEquals(50, Host.score("master"));
        assertEquals(List.of("[error] Float must not be more than 100.0, found 150.0"), command("/mh master 150"));

        Host.stop();
        // Resetting the in-memory value to 1 means the 50% reported after restart can only have
        // come from master.json.
        MasterIntensity.set(null, 1f);
        Host.start(runDir);
        player = Host.join("Player", 4);
        assertEquals(List.of("Master intensity: 50%. Set it with /mh master <0-100>."), command("/mh master"));
        // Setting master back to 100 also writes 100 to master.json.
        command("/mh master 100");
    }

    @Test
    void groupsAreFilledFromTheSelectionShownAndLoadedBack() throws IOException {
        fixtures();
        command("/mh select 0 64 0");
        command("/mh select 2 64 0");
        assertEquals(List.of("Created group stage."), command("/mh group create stage"));
        assertEquals(List.of("[error] Group stage already exists."), command("/mh group create stage"));
        assertEquals(List.of("Added 2 spotlight(s) to group stage."), command("/mh group add stage"));
        // Toggle turns 0 and 2 off; 2 64 0 is then broken, so the group shows it [missing] and 4
        // 64 0 stays ON.
        command("/mh toggle");
        command("/mh deselect all");
        command("/mh select 4 64 0");
        command("/mh group add stage");
        Host.look(player, 2.5, 64.5, 0.5);
        Host.attack(player);
        assertEquals(List.of("Groups:\n  • stage (3 lights)\n"), command("/mh group list"));
        assertEquals(List.of("Group stage (3):\n  1. 0, 64, 0 OFF\n  2. 2, 64, 0 [missing]\n  3. 4, 64, 0 ON\n"),
                command("/mh group show stage"));
        // Members are saved as dimension:x:y:z in insertion order, and the broken fixture is still
        // saved.
        assertEquals("{\"stage\":[\"minecraft:overworld:0:64:0\",\"minecraft:overworld:2:64:0\",\"minecraft:overworld:4:64:0\"]}",
                file("groups.json"));

        // Remove uses the current selection, 4 64 0, so one fixture leaves the group.
        assertEquals(List.of("Removed 1 spotlight(s) from group stage."), command("/mh group remove stage"));
        // Loading a group replaces the selection: the list shows only its two members and no
        // longer 4 64 0.
        assertEquals(List.of("Loaded 2 spotlight(s) from group stage into selection."), command("/mh group select stage"));
        assertEquals(List.of("Selection (2):\n  1. 0, 64, 0 OFF\n  2. 2, 64, 0 [missing]\n"), command("/mh list"));
        assertEquals(List.of("Deleted group stage."), command("/mh group delete stage"));
        assertEquals(List.of("No groups. Create one with /mh group create <name>."), command("/mh group list"));
    }

    @Test
    void groupCommandsRefuseUnknownEmptyGroupsAndAnEmptySelection() {
        command("/mh group create stage");
        assertEquals(List.of("[error] Your selection is empty. Use /mh select first."), command("/mh group add stage"));
        assertEquals(List.of("[error] Your selection is empty. Use /mh select first."), command("/mh group remove stage"));
        // A created but empty group is reported the same way as a missing one.
        assertEquals(List.of("[error] Group stage is empty or not found."), command("/mh group show stage"));
        assertEquals(List.of("[error] Group stage is empty or not found."), command("/mh group select stage"));
        // Only add suggests creating the group; remove and delete just report it missing.
        assertEquals(List.of("[error] Group nope not found. Create it first with /mh group create nope"),
                command("/mh group add nope"));
        assertEquals(List.of("[error] Group nope not found."), command("/mh group remove nope"));
        assertEquals(List.of("[error] Group nope not found."), command("/mh group delete nope"));
    }

    @Test
    void aliasesNameOneFixtureOrANumberedSeries() throws IOException, CommandSyntaxException {
        fixtures();
        assertEquals(List.of("[error] Selection is empty. Use /mh select first."), command("/mh alias set spot"));
        command("/mh select 0 64 0");
        assertEquals(List.of("Aliased 1 spotlight(s) as spot."), command("/mh alias set spot"));
        command("/mh select all");
        // With several fixtures selected, names are numbered in selection order, and 0 64 0's
        // earlier "spot" is replaced by spot1.
        assertEquals(List.of("Aliased 3 spotlight(s) as spot1…spot3."), command("/mh alias set spot"));
        // Re-aliasing a fixture drops its old name.
        assertEquals("{\"spot1\":\"minecraft:overworld:0:64:0\",\"spot2\":\"minecraft:overworld:2:64:0\","
                + "\"spot3\":\"minecraft:overworld:4:64:0\"}", file("aliases.json"));
        // A name containing ':' or '"' is refused with a single error line; the exact text is not
        // checked.
        for (String bad : List.of("bad:name", "bad\"q")) {
            List<String> refused = command("/mh alias set " + bad);
            assertEquals(1, refused.size());
            assertTrue(refused.get(0).startsWith("[error] "), refused.get(0));
        }
        assertEquals(List.of("Aliases:\n  spot1 → 0, 64, 0\n  spot2 → 2, 64, 0\n  spot3 → 4, 64, 0\n"), command("/mh alias list"));

        command("/mh deselect all");
        assertEquals(List.of("Selected spot2 at 2, 64, 0 (1 total)"), command("/mh select spot2"));
        assertEquals(List.of("Selection (1):\n  1. 2, 64, 0 ON (spot2)\n"), command("/mh list"));
        // The plain name "spot" no longer exists once the numbered aliases replace it.
        assertEquals(List.of("[error] No alias named spot. See /mh alias list."), command("/mh select spot"));
        assertEquals(List.of("Removed alias spot1."), command("/mh alias remove spot1"));
        assertEquals(List.of("[error] No alias named spot1."), command("/mh alias remove spot1"));
        // Clearing returns the number removed, 2 for spot2 and spot3.
        assertEquals(2, result("mh alias clear"));
        assertEquals(List.of("Cleared 2 alias(es)."), Host.drain());
        assertEquals(List.of("No aliases. Create one with /mh alias set <name>."), command("/mh alias list"));
    }

    @Test
    void aFileThatCannotBeReadIsKeptAndTheChangeFails() throws IOException {
        fixtures();
        command("/mh select 0 64 0");
        // A Latin-1 "é" is not UTF-8, so reading either file fails.
        byte[] aliases = "{\"caf\u00e9\":\"minecraft:overworld:2:64:0\"}".getBytes(StandardCharsets.ISO_8859_1);
        byte[] groups = "{\"caf\u00e9\":[]}".getBytes(StandardCharsets.ISO_8859_1);
        Files.createDirectories(runDir.resolve("config/stagefx"));
        Files.write(runDir.resolve("config/stagefx/aliases.json"), aliases);
        Files.write(runDir.resolve("config/stagefx/groups.json"), groups);
        // The read failure surfaces as the dispatcher's generic error line.
        List<String> failed = List.of("[error] An unexpected error occurred trying to execute that command");
        assertEquals(failed, command("/mh alias set spot"));
        assertEquals(failed, command("/mh group create stage"));
        // Neither file is overwritten when the change fails.
        assertArrayEquals(aliases, Files.readAllBytes(runDir.resolve("config/stagefx/aliases.json")));
        assertArrayEquals(groups, Files.readAllBytes(runDir.resolve("config/stagefx/groups.json")));
    }
}
