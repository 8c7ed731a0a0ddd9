package br.com.melmevik.escadona.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import standin.Host;

/**
 * Starts the stand-in host the way the README does (main entrypoint, command registration,
 * SERVER_STARTED) in a temporary run folder. Surefire gives each test class a fresh JVM; each
 * test gets a new server over a config folder emptied and loaded again, as a fresh game start.
 */
abstract class HostTestBase {
    /**
     * There is one temporary folder per JVM, shared by every test in the class.
     */
    static final Path RUN_DIR = temporaryRunDir();
    private static boolean modLoaded;

    final List<String> output = new ArrayList<>();
    Host host;
    MinecraftServer server;

    HostTestBase() {
        // The first construction skips this reset, because Host.start loads the mod and reads the
        // config itself.
        if (modLoaded) {
            // A fresh game start on an empty run folder: the config is read again before the
            // new server starts.
            delete(RUN_DIR.resolve("config"));
            // This runs after the delete, so the defaults are loaded and the bundled schematics
            // written before the new server starts.
            EscadonaUtils.CONFIG.load();
            BundledSchematicManager.installMissing(EscadonaUtils.CONFIG);
            // The undo history outlives a server, so it is emptied here to keep one test's undo
            // out of the next.
            EscadonaUtils.SCHEMATICS.clearUndoHistory();
        }
        host = Host.start(RUN_DIR, output::add, false);
        server = host.server;
        modLoaded = true;
    }

    /** Runs host lines and returns what they printed. */
    List<String> run(String... lines) {
        int from = output.size();
        for (String line : lines) {
            host.line(line);
        }
        return new ArrayList<>(output.subList(from, output.size()));
    }

    static void assertPrinted(List<String> printed, String expected) {
        assertTrue(printed.stream().anyMatch(line -> line.contains(expected)),
                () -> "expected a line containing <" + expected + "> in:\n" + String.join("\n", printed));
    }

    class_3222 player(String name) {
        return host.find(name);
    }

    static Path modDir() {
        return RUN_DIR.resolve("config").resolve("escadona-utils");
    }

    private static Path temporaryRunDir() {
        try {
            return Files.createTempDirectory("escadona-host");
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    static void delete(Path root) {
        if (!Files.exists(root)) {
            return;
        }
        try (Stream<Path> files = Files.walk(root)) {
            // Reverse order deletes children before their folders; delete failures are ignored.
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
