// Stand-in host: what the game itself does around the mod (boot, world, players, input, screens, frames), as plain calls; not the game's code.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drives the mod's server and client sides in one thread through plain calls: boot loads the
 * entrypoints, start builds the server and fires command registration and SERVER_STARTED, join and
 * the input methods stand for player actions, and each input call drains both task queues before
 * it returns. The game instead runs the integrated server on its own thread, ticks it on a clock
 * and moves data between the sides as network packets, so effects that would arrive ticks later in
 * the game show up here within the same call.
 */
public final class Host {
    private static final Logger LOGGER = LoggerFactory.getLogger("Host");
    /**
     * Every player reaches 5 blocks here, while the game's default block interaction range is 4.5,
     * with 5 only in creative mode.
     */
    private static final double REACH = 5.0;

    private static final List<String> transcript = new ArrayList<>();
    private static final Map<class_2591<?>, class_827<?, ?>> renderers = new HashMap<>();
    private static Consumer<String> echo = line -> {};
    private static boolean booted;
    private static MinecraftServer server;

    private Host() {}

    // ---- output: chat, action bar, feedback and error lines ----

    /** Also hands every line to this sink as it is written. */
    public static void echo(Consumer<String> sink) {
        echo = sink;
    }

    /** Writes a line, without its § formatting codes. */
    public static void emit(String line) {
        String plain = line.replaceAll("§.", "");
        transcript.add(plain);
        echo.accept(plain);
    }

    static void show(class_1657 player, class_2561 message, boolean overlay) {
        String link = message instanceof class_5250 text && text.style().clickEvent() instanceof class_2558.class_10608 open
                ? " <" + open.uri() + ">" : "";
        emit("[" + (overlay ? "action bar " : "chat ") + player.method_5477().getString() + "] " + message.getString() + link);
    }

    /** Every line written since the last drain. */
    public static List<String> drain() {
        List<String> lines = List.copyOf(transcript);
        transcript.clear();
        return lines;
    }

    // ---- boot, start, stop, tick ----

    /** Loads fabric.mod.json's entrypoints, main then client, once. */
    public static void boot() {
        if (booted) return;
        booted = true;
        JsonObject mod = new Gson().fromJson(resource("fabric.mod.json"), JsonObject.class);
        // Only the en_us files load, so translations always come out in English, whatever language
        // the game would have selected.
        loadLanguage("minecraft");
        loadLanguage(mod.get("id").getAsString());
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        try {
            for (JsonElement main : entrypoints.getAsJsonArray("main")) {
                ((ModInitializer) create(main.getAsString())).onInitialize();
            }
            for (JsonElement client : entrypoints.getAsJsonArray("client")) {
                ((ClientModInitializer) create(client.getAsString())).onInitializeClient();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an entrypoint", e);
        }
    }

    private static Object create(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private static String resource(String name) {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException("Missing resource " + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + name, e);
        }
    }

    private static void loadLanguage(String namespace) {
        InputStream in = Host.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json");
        if (in == null) return;
        JsonObject lang = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        lang.entrySet().forEach(e -> class_5250.TRANSLATIONS.put(e.getKey(), e.getValue().getAsString()));
    }

    /** Starts a server on a run folder: its world, the client's copy of it, its commands; then SERVER_STARTED. */
    public static MinecraftServer start(Path runDirectory) {
        boot();
        server = new MinecraftServer(runDirectory);
        class_310 client = class_310.method_1551();
        client.method_1507(null);
        client.field_1724 = null;
        client.field_1687 = new class_1937(true, MinecraftServer.OVERWORLD);
        server.overworld().mirror = client.field_1687;
        renderers.clear();
        for (CommandRegistrationCallback callback : CommandRegistrationCallback.EVENT.listeners()) {
            callback.register(server.dispatcher(), new class_7157() {}, class_2170.class_5364.ALL);
        }
        for (ServerLifecycleEvents.ServerStarted started : ServerLifecycleEvents.SERVER_STARTED.listeners()) {
            started.onServerStarted(server);
        }
        return server;
    }

    public static MinecraftServer server() {
        return server;
    }

    /** SERVER_STOPPING, then every player leaves. */
    public static void stop() {
        for (ServerLifecycleEvents.ServerStopping stopping : ServerLifecycleEvents.SERVER_STOPPING.listeners()) {
            stopping.onServerStopping(server);
        }
        for (class_3222 player : List.copyOf(server.method_3760().method_14571())) leave(player);
        server = null;
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            for (ServerTickEvents.EndTick endTick : ServerTickEvents.END_SERVER_TICK.listeners()) endTick.onEndTick(server);
        }
        // Queued tasks run once, after all the ticks, whereas the game runs them between every
        // tick.
        runTasks();
    }

    /** Runs the queued tasks after an input call, then gives back the call's result. */
    private static <T> T runTasks(T result) {
        runTasks();
        return result;
    }

    /** Runs the server's queued tasks, then the client's, until none is left. */
    private static void runTasks() {
        class_310 client = class_310.method_1551();
        while (server.runTasks() | client.runTasks()) {
            // each round may queue more
        }
    }

    // ---- players ----

    /** Joins a player at spawn; the first to join while the client is free is the client's player. */
    public static class_3222 join(String name, int opLevel) {
        if (player(name) != null) throw new IllegalArgumentException(name + " is already online");
        class_3222 player = new class_3222(server, server.overworld(), name, opLevel);
        player.setPosition(MinecraftServer.SPAWN);
        server.overworld().players.add(player);
        server.method_3760().players.add(player);
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) client.field_1724 = new class_746(client.field_1687, player);
        emit(name + " joined the game");
        for (ServerPlayConnectionEvents.Join join : ServerPlayConnectionEvents.JOIN.listeners()) {
            join.onPlayReady(new ServerPlayConnectionEvents.Handler(player),
                    payload -> ServerPlayNetworking.send(player, payload), server);
        }
        return player;
    }

    public static void leave(class_3222 player) {
        player.alive = false;
        player.method_51469().players.remove(player);
        server.method_3760().players.remove(player);
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null && client.field_1724.serverPlayer() == player) {
            client.method_1507(null);
            client.field_1724 = null;
        }
        emit(player.method_5477().getString() + " left the game");
    }

    /** The online player with that name, or null. */
    public static class_3222 player(String name) {
        return server.method_3760().method_14566(name);
    }

    public static void teleport(class_3222 player, double x, double y, double z) {
        player.setPosition(new class_243(x, y, z));
    }

    public static void look(class_3222 player, double x, double y, double z) {
        player.lookAt(new class_243(x, y, z));
    }

    /** Puts an item, by id, in the main hand; "empty" empties it. */
    public static void hold(class_3222 player, String itemId) {
        class_1792 item = itemId.equals("empty") ? class_7923.AIR_ITEM
                : class_7923.field_41178.method_63535(class_2960.method_60654(itemId));
        if (item == null) throw new IllegalArgumentException("Unknown item " + itemId);
        player.setStackInHand(class_1268.MAIN_HAND, item == class_7923.AIR_ITEM ? class_1799.EMPTY : new class_1799(item));
    }

    public static void sneak(class_3222 player, boolean sneaking) {
        player.setSneaking(sneaking);
    }

    // ---- input ----

    /** The block the player looks at within reach, or null. */
    private static class_3965 blockLookedAt(class_3222 player) {
        return player.method_5745(REACH, 0f, false) instanceof class_3965 hit
                && hit.method_17783() == class_239.class_240.field_1332 ? hit : null;
    }

    /** Right-click on the block looked at: the block first (unless sneaking with an item), then the held item. */
    public static class_1269 use(class_3222 player) {
        return runTasks(useBlock(player));
    }

    private static class_1269 useBlock(class_3222 player) {
        class_3965 hit = blockLookedAt(player);
        if (hit == null) return class_1269.field_5811;
        class_3218 world = player.method_51469();
        class_2680 state = world.method_8320(hit.method_17777());
        class_1799 stack = player.method_6047();
        // Only the main-hand stack decides whether sneaking skips the block, while the game also
        // counts an off-hand item.
        if (!(player.method_5715() && !stack.isEmpty())) {
            class_1269 result = state.method_26204().method_55766(state, world, hit.method_17777(), player, hit);
            if (result != class_1269.field_5811) return result;
        }
        return stack.method_7909().method_7884(new class_1838(world, player, hit));
    }

    /** Left-click on the block looked at: the client's callback first, then the block breaks unless stopped. */
    public static class_1269 attack(class_3222 player) {
        return runTasks(attackBlock(player));
    }

    private static class_1269 attackBlock(class_3222 player) {
        class_3965 hit = blockLookedAt(player);
        if (hit == null) return class_1269.field_5811;
        class_2338 pos = hit.method_17777();
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null && client.field_1724.serverPlayer() == player) {
            // The callback fires only for the client's own player, with the client's world, while
            // Fabric also fires it on the server for every player who starts breaking a block.
            for (AttackBlockCallback callback : AttackBlockCallback.EVENT.listeners()) {
                class_1269 result = callback.interact(client.field_1724, client.field_1687, class_1268.MAIN_HAND, pos,
                        hit.method_17780());
                if (result != class_1269.field_5811) return result;
            }
        }
        class_3218 world = player.method_51469();
        class_2680 state = world.method_8320(pos);
        state.method_26204().method_9606(state, world, pos, player);
        // Any positive breaking delta breaks the block at once here, while the game breaks
        // instantly only at a delta of 1 or more and otherwise over several ticks of mining.
        if (state.method_26204().method_9594(state, player, world, pos) <= 0) return class_1269.field_5811;
        for (PlayerBlockBreakEvents.Before before : PlayerBlockBreakEvents.BEFORE.listeners()) {
            if (!before.beforeBlockBreak(world, player, pos, state, world.method_8321(pos))) return class_1269.field_5811;
        }
        world.method_8650(pos, false);
        return class_1269.field_5812;
    }

    /** A player's command source, or the console's for null. */
    public static class_2168 sourceOf(class_3222 player) {
        return player == null ? server.method_3739()
                : new class_2168(server, player.method_51469(), player.position(), player, player.method_75004().level());
    }

    public static List<String> command(class_3222 player, String line) {
        return command(sourceOf(player), line);
    }

    /** Runs a typed line and gives back the feedback and error lines it wrote. */
    public static List<String> command(class_2168 source, String line) {
        int mark = transcript.size();
        String input = line.startsWith("/") ? line.substring(1) : line;
        try {
            server.dispatcher().execute(input, source);
        } catch (CommandSyntaxException e) {
            // Only the message is sent, whereas the game also shows the failing input with a
            // <--[HERE] marker after it.
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            LOGGER.error("Command '{}' failed", input, e);
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
        }
        runTasks();
        return List.copyOf(transcript.subList(mark, transcript.size()));
    }

    // ---- what the game shows ----

    /** The block's id and state, as "ns:path[property=value]". */
    public static String block(int x, int y, int z) {
        return server.overworld().method_8320(new class_2338(x, y, z)).toString();
    }

    /** A score in the stagefx objective, or null. */
    public static Integer score(String holder) {
        return server.method_3845().get(holder, "stagefx");
    }

    /** Renders the open screen once: its drawn text and widgets. */
    public static List<String> screen() {
        class_437 screen = class_310.method_1551().currentScreen();
        if (screen == null) return List.of();
        class_332 context = new class_332();
        screen.method_25394(context, 0, 0, 0f);
        return context.drawn();
    }

    /** Clicks the open screen's first button with that label; false when there is none or it is inactive. */
    public static boolean click(String label) {
        class_437 screen = class_310.method_1551().currentScreen();
        if (screen == null) return false;
        for (class_364 child : List.copyOf(screen.method_25396())) {
            if (child instanceof class_4185 button && button.label().equals(label)) return runTasks(button.press());
        }
        return false;
    }

    /** Types into the open screen's text field. */
    public static boolean type(String text) {
        class_437 screen = class_310.method_1551().currentScreen();
        if (screen == null) return false;
        for (class_364 child : screen.method_25396()) {
            if (child instanceof class_342 field) {
                field.method_1852(text);
                return runTasks(true);
            }
        }
        return false;
    }

    /** Closes the open screen, as Escape does. */
    public static void close() {
        class_437 screen = class_310.method_1551().currentScreen();
        if (screen != null) screen.method_25419();
        runTasks();
    }

    /** One rendered block entity: vertices per layer, and the beam's first colour (ARGB) and far end, if drawn. */
    public record Frame(class_2338 pos, Map<String, Integer> vertices, Integer beamColor, Vector3f beamEnd) {
        @Override
        public String toString() {
            return pos.method_23854() + " " + vertices + (beamColor == null ? ""
                    : String.format(" beam colour #%08X, far end (%.2f, %.2f, %.2f)", beamColor, beamEnd.x, beamEnd.y, beamEnd.z));
        }
    }

    /** Renders every client block entity that has a renderer, from the client player's eye, in world coordinates. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<Frame> frame() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return List.of();
        class_243 eye = client.field_1724.method_33571();
        class_243 look = client.field_1724.look();
        class_12075 camera = new class_12075();
        camera.field_63078 = eye;
        camera.field_63079 = true;
        camera.field_63081 = new Quaternionf().rotationTo(new Vector3f(0, 0, -1),
                new Vector3f((float) look.field_1352, (float) look.field_1351, (float) look.field_1350));
        List<Frame> frames = new ArrayList<>();
        for (class_2586 blockEntity : client.field_1687.blockEntities()) {
            class_5614 factory = BlockEntityRendererRegistry.get(blockEntity.type());
            if (factory == null) continue;
            class_827 renderer = renderers.computeIfAbsent(blockEntity.type(), t -> factory.create(new class_5614.class_5615()));
            class_2338 pos = blockEntity.method_11016();
            if (class_243.method_24953(pos).method_1020(eye).method_1033() > renderer.method_33893()) continue;
            class_11954 state = renderer.method_74335();
            renderer.method_74331(blockEntity, state, 0f, eye, null);
            class_4587 matrices = new class_4587();
            matrices.method_22904(pos.method_10263(), pos.method_10264(), pos.method_10260());
            class_11659 queue = new class_11659();
            renderer.method_3569(state, matrices, queue, camera);
            Map<String, Integer> vertices = new LinkedHashMap<>();
            Integer beamColor = null;
            Vector3f beamEnd = null;
            for (Map.Entry<class_1921, List<class_4588>> layer : queue.submissions().entrySet()) {
                vertices.put(layer.getKey().name(), layer.getValue().stream().mapToInt(c -> c.positions().size()).sum());
                class_4588 last = layer.getValue().get(layer.getValue().size() - 1);
                if (layer.getKey() == class_12249.method_76003() && !last.positions().isEmpty()) {
                    beamColor = last.colors().get(0);
                    beamEnd = last.positions().get(last.positions().size() - 1);
                }
            }
            frames.add(new Frame(pos, vertices, beamColor, beamEnd));
        }
        return frames;
    }
}
