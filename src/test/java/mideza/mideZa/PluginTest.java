package mideza.mideZa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Server;

/**
 * Runs MideZa on the server stand-in as a server loads it: plugin.yml from the classpath, a fresh
 * data folder, onEnable. Tests type console lines and read what was printed.
 */
abstract class PluginTest {

    @TempDir
    Path dir;

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    Server server;
    MideZa plugin;

    @BeforeEach
    void start() throws Exception {
        server = new Server(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        plugin = (MideZa) server.enable(getClass().getClassLoader(), dataFolder());
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    File dataFolder() {
        return dir.resolve("MideZa").toFile();
    }

    /** Stops and starts the plug-in again on the same data folder; returns what that printed. */
    String restart() throws Exception {
        int from = buffer.size();
        stop();
        start();
        return printedSince(from);
    }

    /** Runs console lines; returns what they printed. */
    String run(String... lines) {
        int from = buffer.size();
        for (String line : lines) server.run(line);
        return printedSince(from);
    }

    /** Advances the server; returns what the ticks printed. */
    String tick(int ticks) {
        int from = buffer.size();
        server.tick(ticks);
        return printedSince(from);
    }

    /** Everything printed so far. */
    String output() {
        return printedSince(0);
    }

    private String printedSince(int from) {
        byte[] all = buffer.toByteArray();
        return new String(all, from, all.length - from, StandardCharsets.UTF_8);
    }
}
