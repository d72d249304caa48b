/*
 * Tests the web dashboard over plain HTTP against a running host. open connects to the dashboard's
 * current loopback port, and next reads one server-sent event. One test checks the page, the
 * snapshot sent when the stream opens, a live update and the end of the stream on stop. The other
 * checks which joining player gets the link.
 */
package net.eltator.stagefx.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.eltator.stagefx.HostTest;
import net.minecraft.Host;

class DashboardTest extends HostTest {

    private static HttpURLConnection open(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) URI.create("http://127.0.0.1:" + DashboardServer.getPort() + path)
                .toURL().openConnection();
        // A stalled stream makes reads fail after five seconds instead of hanging the test.
        connection.setReadTimeout(5000);
        return connection;
    }

    /** The next event's name and data. */
    private static String next(BufferedReader events) throws IOException {
        String name = events.readLine().substring("event: ".length());
        String data = events.readLine().substring("data: ".length());
        assertEquals("", events.readLine());
        return name + " " + data;
    }

    @Test
    void servesThePageAndALiveStreamUntilTheServerStops() throws IOException {
        HttpURLConnection page = open("/");
        assertEquals(200, page.getResponseCode());
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("new EventSource('/events')"), html);

        // Created first, so the fixtures event sent on connect already lists it.
        command("/mh create 2 64 2");
        HttpURLConnection stream = open("/events");
        assertEquals("text/event-stream; charset=utf-8", stream.getHeaderField("Content-Type"));
        BufferedReader events = new BufferedReader(new InputStreamReader(stream.getInputStream(), StandardCharsets.UTF_8));
        // The connect snapshot is read strictly in order: master, fixtures, sequences, playback.
        assertEquals("master {\"percent\":100}", next(events));
        String fixtures = next(events);
        assertTrue(fixtures.startsWith("fixtures [{\"key\":\"minecraft:overworld:2:64:2\",\"pan\":180.0,"), fixtures);
        assertEquals("sequences []", next(events));
        assertTrue(next(events).startsWith("playback {\"playing\":false,"));

        command("/mh master 40");
        assertEquals("master {\"percent\":40}", next(events));

        Host.stop();
        assertNull(DashboardServer.getMinecraftServer());
        DashboardServer.broadcastMaster();
        // null means the server closed the connection; a timeout would throw instead.
        assertNull(events.readLine());
    }

    @Test
    void onlyOperatorsAreShownTheLinkOnJoin() {
        Host.stop();
        Host.start(runDir);
        // Discards startup output so only the join lines are compared.
        Host.drain();
        Host.join("Player", 4);
        Host.join("Guest", 0);
        List<String> lines = Host.drain();
        String link = "http://127.0.0.1:" + DashboardServer.getPort();
        assertEquals(List.of("Player joined the game",
                "[chat Player] [StageFX] Dashboard: " + link + " (click to open) <" + link + ">",
                "Guest joined the game"), lines);
    }
}
