package net.eltator.stagefx.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

import net.eltator.stagefx.StageFXMod;
import net.eltator.stagefx.blockentity.FixtureRegistry;
import net.eltator.stagefx.blockentity.MovingHeadSpotlightBlockEntity;
import net.eltator.stagefx.dashboard.DashboardServer;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * Global grand-master intensity (0..1). Fixture output brightness is
 * multiplied by this via {@link #apply(float)}.
 *
 * <p>Persisted as a percentage in {@code config/stagefx/master.json}.
 */
public final class MasterIntensity {

    private static final String FILE = "config/stagefx/master.json";

    /** Current grand-master 0..1. May be read from other threads. */
    private static volatile float master = 1f;

    private MasterIntensity() {}

    public static float get() { return master; }

    public static int percent() { return Math.round(master * 100f); }

    /** Applies the grand master to a fixture brightness (pure query, no state change). */
    public static float apply(float brightness) {
        float m = master;
        // At full master the brightness is only clamped to 0..1, so the common case skips the
        // multiplication.
        if (m >= 1f) return Math.max(0f, Math.min(1f, brightness));
        if (m <= 0f || brightness <= 0f) return 0f;
        // The m and brightness values are already positive here, so only the upper bound needs
        // clamping.
        return Math.min(1f, brightness * m);
    }

    /** Sets the master (clamped 0..1); with a server, persists, re-syncs fixtures and broadcasts. */
    public static void set(MinecraftServer server, float value) {
        // The new value is visible to readers at once; saving, re-syncing and broadcasting run
        // later on the server thread through execute.
        master = Math.max(0f, Math.min(1f, value));
        if (server == null) return;
        // Without a server the value changes in memory only and is neither saved nor broadcast.
        server.execute(() -> {
            save(server);
            resyncAll(server);
            DashboardServer.broadcastMaster();
        });
    }

    /** Re-syncs every registered fixture in every world. */
    public static void resyncAll(MinecraftServer server) {
        if (server == null) return;
        for (class_3218 world : server.method_3738()) {
            for (MovingHeadSpotlightBlockEntity fixture : FixtureRegistry.get(world)) {
                fixture.syncFast();
            }
        }
    }

    private static Path filePath(MinecraftServer server) {
        if (server == null) return Path.of(FILE);
        return server.method_3831().resolve(FILE);
    }

    /** Loads the persisted master (default 100% if the value is missing). */
    public static void load(MinecraftServer server) {
        Path path = filePath(server);
        if (!Files.exists(path)) return;
        try {
            Object parsed = Json.parse(
                    Files.readString(path, StandardCharsets.UTF_8));
            // A file that parses but has no numeric "value" key is treated as 100 percent; when
            // the file is missing, the in-memory value is left as it is.
            double v = 100;
            if (parsed instanceof Map<?, ?> raw && raw.get("value") instanceof Number n) {
                v = n.doubleValue();
            }
            // Stored as a percentage, so 50 becomes 0.5; out-of-range values such as 150 clamp to
            // 1.
            master = Math.max(0f, Math.min(1f, (float) (v / 100.0)));
            StageFXMod.LOGGER.info("StageFX master intensity restored: {}%", percent());
        } catch (IOException e) {
            StageFXMod.LOGGER.warn("Failed to read master intensity file", e);
        }
    }

    private static void save(MinecraftServer server) {
        Path path = filePath(server);
        try {
            if (path.getParent() != null) Files.createDirectories(path.getParent());
            Files.write(path,
                    String.format(Locale.ROOT, "{\"value\":%d}", percent())
                            .getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            StageFXMod.LOGGER.warn("Failed to write master intensity file", e);
        }
    }
}
