// Stand-in for the game launcher: starts the host with the mod and feeds it the player's input lines from stdin.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * {@code host.Main [--run DIR] [--mods skyblocker,rrv,catharsis] [--no-profile-line]}: the run folder
 * defaults to {@code run}; the listed stand-in mods count as installed; the server then names no
 * profile id on join, so the mod asks for it. Ticks run at the game's pace, 20 a second. Reads input lines (see {@link Host#input}) until
 * {@code quit} or the end of input. When the input is not a terminal, each line is echoed after
 * {@code > } so a piped session reads like a typed one.
 */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Path run = Path.of("run");
        Set<String> mods = new HashSet<>();
        boolean profileLine = true;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--run" -> run = Path.of(args[++i]);
                case "--mods" -> mods.addAll(List.of(args[++i].split(",")));
                case "--no-profile-line" -> profileLine = false;
                default -> throw new IllegalArgumentException(
                        "Usage: host.Main [--run DIR] [--mods skyblocker,rrv,catharsis] [--no-profile-line]");
            }
        }
        Host host = Host.boot(run, mods);
        host.realTime = true;
        host.server().announceProfileOnJoin = profileLine;
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        boolean quit = false;
        while (!quit && (line = in.readLine()) != null) {
            if (echo) {
                System.out.println("> " + line);
            }
            try {
                host.input(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            quit = line.strip().equals("quit");
        }
        if (!quit) {
            host.input("quit");
        }
        System.exit(0);
    }
}
