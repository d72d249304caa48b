package net.eltator.stagefx;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import net.eltator.stagefx.blockentity.MovingHeadSpotlightBlockEntity;
import net.minecraft.Host;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3222;

/**
 * Runs StageFX on the stand-in host the way the game joins it: a fresh server on a temporary run
 * folder for each test, with the operator Player joined (and holding the client).
 */
public abstract class HostTest {
    /**
     * A new folder per test, so config files saved by one test are never read by another.
     */
    @TempDir
    protected Path runDir;
    protected class_3222 player;

    @BeforeEach
    void startServer() {
        Host.start(runDir);
        player = Host.join("Player", 4);
        // Join messages are drained so each test sees only its own output.
        Host.drain();
    }

    @AfterEach
    void stopServer() {
        // A test may have stopped the server already.
        if (Host.server() == null) return;
        // Selection and playback are cleared before stopping. The player's own selection is
        // cleared only while Player is still online.
        console("mh deselect all");
        if (Host.player("Player") != null) command("/mh deselect all");
        console("mh sequence stop");
        Host.stop();
    }

    protected List<String> command(String line) {
        return Host.command(player, line);
    }

    protected List<String> console(String line) {
        return Host.command((class_3222) null, line);
    }

    protected static MovingHeadSpotlightBlockEntity fixture(int x, int y, int z) {
        return (MovingHeadSpotlightBlockEntity) Host.server().overworld().method_8321(new class_2338(x, y, z));
    }

    protected static MovingHeadSpotlightBlockEntity clientFixture(int x, int y, int z) {
        return (MovingHeadSpotlightBlockEntity) class_310.method_1551().field_1687.method_8321(new class_2338(x, y, z));
    }
}
