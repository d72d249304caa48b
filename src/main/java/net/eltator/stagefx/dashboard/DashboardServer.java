/*
 * Serves one HTML page and a server-sent-events stream on the loopback address. start binds port
 * 8765, falls back to a free port when that one is taken, then records the game server. stop
 * clears it, closes every client stream and stops HTTP. Each /events client first receives a
 * snapshot of master, fixtures, sequences and playback, then stays in CLIENTS, where every
 * broadcast writes one event to it until a write fails. Broadcasts do nothing while no game server
 * is recorded.
 */
package net.eltator.stagefx.dashboard;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.eltator.stagefx.StageFXMod;
import net.eltator.stagefx.blockentity.FixtureRegistry;
import net.eltator.stagefx.blockentity.MovingHeadSpotlightBlockEntity;
import net.eltator.stagefx.command.GroupStorage;
import net.eltator.stagefx.sequence.SequencePlayback;
import net.eltator.stagefx.sequence.SequenceStorage;
import net.eltator.stagefx.util.Json;
import net.eltator.stagefx.util.MasterIntensity;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * Local web dashboard on 127.0.0.1: one page, kept live from a server-sent-events stream that
 * carries the master, the fixtures, the sequence library and the playback state.
 */
public final class DashboardServer {

    /**
     * Tried first; bind(0) lets the system pick a port instead.
     */
    private static final int DEFAULT_PORT = 8765;
    /**
     * Classpath resource sent by page; when it is absent the reply is a 404.
     */
    private static final String PAGE = "assets/stagefx/dashboard.html";

    /**
     * Copy-on-write, so broadcast can iterate while events adds clients and failed clients are
     * removed mid-loop. Each stream is also the lock for its own writes.
     */
    private static final List<OutputStream> CLIENTS = new CopyOnWriteArrayList<>();
    /**
     * Volatile because dashboard threads and broadcast callers read it, while start and stop write
     * it under the class lock. Null means broadcasts return early and the fixture list is empty.
     */
    private static volatile MinecraftServer minecraftServer;
    private static HttpServer http;
    private static int port;

    private DashboardServer() {}

    public static synchronized void start(MinecraftServer server) {
        // Closes any earlier server and its clients first, so a second start does not leave a
        // stale one bound.
        stop();
        try {
            http = bind(DEFAULT_PORT);
        } catch (BindException e) {
            try {
                http = bind(0);
            } catch (IOException again) {
                StageFXMod.LOGGER.warn("StageFX dashboard could not start", again);
                return;
            }
        } catch (IOException e) {
            StageFXMod.LOGGER.warn("StageFX dashboard could not start", e);
            return;
        }
        http.createContext("/", DashboardServer::page);
        http.createContext("/events", DashboardServer::events);
        // Daemon threads, so open dashboard streams never keep the JVM alive.
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "StageFX dashboard");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        // Read back from the socket, since with bind(0) the system chose the port.
        port = http.getAddress().getPort();
        // Recorded last, so broadcasts begin only once the HTTP server is running.
        minecraftServer = server;
        StageFXMod.LOGGER.info("StageFX dashboard on http://127.0.0.1:{}", port);
    }

    private static HttpServer bind(int wanted) throws IOException {
        return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wanted), 0);
    }

    public static synchronized void stop() {
        // Cleared before clients close, so a broadcast arriving during stop returns without
        // writing.
        minecraftServer = null;
        for (OutputStream client : CLIENTS) close(client);
        CLIENTS.clear();
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** The bound port. */
    public static int getPort() {
        return port;
    }

    /** The started server; null before start and after stop. */
    public static MinecraftServer getMinecraftServer() {
        return minecraftServer;
    }

    public static void broadcastMaster() {
        broadcast("master", masterJson());
    }

    public static void broadcastFixtures() {
        broadcast("fixtures", fixturesJson());
    }

    public static void broadcastPlayback() {
        broadcast("playback", SequencePlayback.stateJson());
    }

    public static void broadcastSequences() {
        broadcast("sequences", SequenceStorage.readJson());
    }

    private static String masterJson() {
        return "{\"percent\":" + MasterIntensity.percent() + "}";
    }

    private static String fixturesJson() {
        List<Object> fixtures = new ArrayList<>();
        // Copied once, so the null check and the world loop see the same server even if stop runs
        // meanwhile.
        MinecraftServer server = minecraftServer;
        if (server != null) {
            for (class_3218 world : server.method_3738()) {
                for (MovingHeadSpotlightBlockEntity fixture : FixtureRegistry.get(world)) {
                    // Insertion order fixes the field order in the JSON sent to the page.
                    Map<String, Object> f = new LinkedHashMap<>();
                    f.put("key", GroupStorage.toKey(world, fixture.method_11016()));
                    f.put("pan", fixture.getPan());
                    f.put("tilt", fixture.getTilt());
                    f.put("red", fixture.getRed());
                    f.put("green", fixture.getGreen());
                    f.put("blue", fixture.getBlue());
                    f.put("brightness", fixture.getBrightness());
                    f.put("beamLength", fixture.getBeamLength());
                    f.put("beamWidth", fixture.getBeamWidth());
                    f.put("active", fixture.isActive());
                    fixtures.add(f);
                }
            }
        }
        return Json.stringify(fixtures);
    }

    private static void page(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = DashboardServer.class.getClassLoader().getResourceAsStream(PAGE)) {
            // A missing resource gives an empty body, which is then answered as 404.
            body = in == null ? new byte[0] : in.readAllBytes();
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        // A length of -1 tells HttpServer that no body follows. The 200 case gives the exact byte
        // count.
        exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Opens a stream: the four parts at once, then every broadcast until the client or the server goes. */
    private static void events(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        // Length 0 selects chunked output of any length. The exchange is never closed here, so the
        // stream stays open after the handler returns.
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        // Listed before the first parts are read, so a broadcast meanwhile waits on the stream and follows them.
        synchronized (out) {
            CLIENTS.add(out);
            // The four events go out in one write. If it fails, send has already closed the stream
            // and the client is dropped again.
            if (!send(out, event("master", masterJson()) + event("fixtures", fixturesJson())
                    + event("sequences", SequenceStorage.readJson()) + event("playback", SequencePlayback.stateJson()))) {
                CLIENTS.remove(out);
            }
        }
    }

    private static void broadcast(String name, String json) {
        if (minecraftServer == null) return;
        String message = event(name, json);
        for (OutputStream client : CLIENTS) {
            // A failed write has already closed the stream, so removing it here is all that is
            // left to do.
            if (!send(client, message)) CLIENTS.remove(client);
        }
    }

    /** One event; each line of the data gets its own data field. */
    private static String event(String name, String json) {
        // Example: name "x" with json "{\n}" becomes "event: x\ndata: {\ndata: }\n\n"; the blank
        // line ends the event.
        return "event: " + name + "\ndata: " + json.replace("\n", "\ndata: ") + "\n\n";
    }

    private static boolean send(OutputStream client, String message) {
        try {
            // Locking on the stream keeps a broadcast from interleaving its bytes with the opening
            // snapshot or with another broadcast.
            synchronized (client) {
                client.write(message.getBytes(StandardCharsets.UTF_8));
                client.flush();
            }
            return true;
        } catch (IOException e) {
            // Closed here, and the caller then drops it from CLIENTS.
            close(client);
            return false;
        }
    }

    private static void close(OutputStream client) {
        try {
            client.close();
        } catch (IOException ignored) {
        }
    }
}
