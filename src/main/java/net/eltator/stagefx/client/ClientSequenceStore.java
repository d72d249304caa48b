package net.eltator.stagefx.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.eltator.stagefx.client.screen.SequenceScreen;
import net.eltator.stagefx.network.SequencesSyncPacket;

/**
 * Holds the most recently received {@link SequencesSyncPacket} so the client
 * screen can read it without going through the network layer each frame.
 *
 * <p>Also keeps a reference to the currently-open {@link SequenceScreen} (if
 * any) so that incoming sync packets can refresh the UI in place.
 */
@Environment(EnvType.CLIENT)
public final class ClientSequenceStore {

    /**
     * Written by the network handler on the client thread and read by the screen, so volatile
     * keeps the latest reference visible without locking.
     */
    private static volatile SequencesSyncPacket latest;
    private static volatile SequenceScreen openScreen;

    private ClientSequenceStore() {}

    /** Sets the currently open sequence screen, or null to clear it. */
    public static void setScreen(SequenceScreen screen) {
        openScreen = screen;
    }

    /** Stores the snapshot and (if a {@link SequenceScreen} is open) refreshes it. */
    public static void update(SequencesSyncPacket packet) {
        latest = packet;
        // Read once into a local so a concurrent setScreen(null) cannot null it between the check
        // and the call.
        SequenceScreen screen = openScreen;
        if (screen != null) {
            screen.refresh();
        }
    }

    /** Returns the most recent snapshot, or null if none has been received yet. */
    public static SequencesSyncPacket latest() {
        return latest;
    }
}
