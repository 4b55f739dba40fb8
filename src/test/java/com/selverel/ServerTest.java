package com.selverel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server on a temporary folder with the plug-in's classes, as the server loads
 * a jar, and drives it through its console.
 */
public abstract class ServerTest {

    @TempDir
    protected Path dir;
    private Server server;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    /** Enables the plug-in; the data files given as name, text pairs are written first. */
    protected void start(String... files) throws Exception {
        for (int i = 0; i < files.length; i += 2) {
            write(files[i], files[i + 1]);
        }
        server = new Server(dir.toFile(), getClass().getClassLoader(), new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    /** Runs console lines and returns what they printed. */
    protected String run(String... lines) {
        output.reset();
        for (String line : lines) {
            server.console(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /** A file of plugins/SelveRel/, or "" when it is missing. */
    protected String file(String name) throws IOException {
        Path path = dir.resolve("plugins/SelveRel/" + name);
        return Files.exists(path) ? Files.readString(path) : "";
    }

    protected static void assertContains(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text.contains(part), () -> "missing '" + part + "' in:\n" + text);
        }
    }

    protected static void assertLacks(String text, String... parts) {
        for (String part : parts) {
            assertFalse(text.contains(part), () -> "unexpected '" + part + "' in:\n" + text);
        }
    }

    protected void write(String name, String text) {
        try {
            Path path = dir.resolve("plugins/SelveRel/" + name);
            Files.createDirectories(path.getParent());
            Files.writeString(path, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
