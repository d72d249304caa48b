// The console example: plays the game's part through the stand-in host (stubs/), reading lines from standard input.
package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.Host;
import net.minecraft.class_3222;

/**
 * Reads commands from standard input one line at a time and runs each against the host as the
 * player held in current, printing whatever the host reports.
 */
public final class Console {
    /**
     * The player that slash lines and the tp, look, hold, sneak, use and attack words act on. main
     * sets it to the joined Player, and "as" switches it to another online player.
     */
    private static class_3222 current;

    private Console() {}

    /** Boots StageFX on a run folder (default "run"), joins the operator Player, then runs one line at a time. */
    public static void main(String[] args) throws Exception {
        // Set before the host starts, so the simple logger sends its output to standard output
        // along with the echoed lines.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        Host.echo(System.out::println);
        Host.start(Path.of(args.length > 0 ? args[0] : "run"));
        // Level 4 matches what "join NAME op" gives; a plain join gets 0.
        current = Host.join("Player", 4);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Input ends at end of stream or at "quit", and Host.stop runs in both cases.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            // Any RuntimeException is printed and the loop goes on. For example, "as Bob" with Bob
            // offline prints "error: Bob is not online", and "tp 1" fails on the missing word.
            try {
                run(line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
            // Runs after every line, whether or not it failed.
            Host.drain();
        }
        Host.stop();
    }

    private static void run(String line) {
        if (line.startsWith("/")) {
            Host.command(current, line);
            return;
        }
        // Splits on single spaces, so a doubled space yields an empty word that num cannot parse.
        // rest keeps inner spaces: "click + Pan" gives rest "+ Pan".
        String[] w = line.split(" ");
        String rest = line.substring(w[0].length()).strip();
        switch (w[0]) {
            // The text after "console" goes to the host with a null player as sender.
            case "console" -> Host.command((class_3222) null, rest);
            case "join" -> Host.join(w[1], w.length > 2 && w[2].equals("op") ? 4 : 0);
            case "leave" -> Host.leave(online(w[1]));
            case "as" -> current = online(w[1]);
            case "tp" -> Host.teleport(current, num(w[1]), num(w[2]), num(w[3]));
            case "look" -> Host.look(current, num(w[1]), num(w[2]), num(w[3]));
            case "hold" -> Host.hold(current, w[1]);
            case "sneak" -> Host.sneak(current, w[1].equals("on"));
            case "use" -> System.out.println("use: " + Host.use(current));
            case "attack" -> System.out.println("attack: " + Host.attack(current));
            case "tick" -> Host.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            // Coordinates are parsed as doubles and cast, truncating toward zero: "block 1.9 64
            // -0.5" asks for (1, 64, 0).
            case "block" -> System.out.println(Host.block((int) num(w[1]), (int) num(w[2]), (int) num(w[3])));
            case "screen" -> Host.screen().forEach(System.out::println);
            case "click" -> System.out.println(Host.click(rest) ? "clicked " + rest : "no active button " + rest);
            case "type" -> System.out.println(Host.type(rest) ? "typed " + rest : "no text field");
            case "close" -> Host.close();
            case "frame" -> Host.frame().forEach(System.out::println);
            case "score" -> System.out.println(w[1] + " = " + Host.score(w[1]));
            default -> System.out.println("unknown: " + w[0]);
        }
    }

    /**
     * Throws instead of returning null, so the error reaches the catch in main.
     */
    private static class_3222 online(String name) {
        class_3222 player = Host.player(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private static double num(String text) {
        return Double.parseDouble(text);
    }
}
