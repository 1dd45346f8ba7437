package com.ixrolio.gatekeep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Each test starts the stand-in launcher in a child JVM, in a new folder under the surefire working
 * directory (target/test-run), and types console lines as a server owner would.
 */
class GateKeepServerTest {
    /**
     * Nether disabled outright, end time-locked until a far-off date in UTC; the overworld is not
     * listed, so it stays open.
     */
    private static final String CLOSED = "{\"disabledDimensions\": [\"minecraft:the_nether\"], \"timeRestrictions\": {"
            + "\"minecraft:the_end\": {\"enabled\": true, \"timeZone\": \"UTC\", \"unlockDateTime\": \"2999-01-01T00:00:00\"}}}";

    private static final class Server {
        private final Path folder;
        private final Process process;
        private final BufferedReader output;
        private final PrintWriter console;
        /**
         * Grows across await calls, so each result also holds the lines of earlier awaits.
         */
        private final StringBuilder printed = new StringBuilder();

        Server(String config) throws IOException {
            // A fresh folder under this JVM's working directory for each server, so each child
            // reads and writes its own config/gatekeep.json.
            folder = Files.createTempDirectory(Path.of("").toAbsolutePath(), "server");
            if (config != null) {
                Files.createDirectories(folder.resolve("config"));
                Files.writeString(folder.resolve("config/gatekeep.json"), config);
            }
            Path target = Path.of("..").toAbsolutePath().normalize();
            String classPath = target.resolve("classes") + ":" + Files.readString(target.resolve("classpath.txt")).trim();
            // The child runs on the tests' own JDK; merging standard error into the output puts
            // any stack trace into a failing test's message.
            process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", classPath, "net.fabricmc.loader.Launcher")
                    .directory(folder.toFile()).redirectErrorStream(true).start();
            // A server that hangs is ended, which ends the output that a test waits on.
            CompletableFuture.delayedExecutor(60, TimeUnit.SECONDS).execute(process::destroy);
            output = new BufferedReader(new InputStreamReader(process.getInputStream()));
            console = new PrintWriter(process.getOutputStream(), true);
        }

        Server type(String... lines) {
            for (String line : lines) {
                console.println(line);
            }
            return this;
        }

        /**
         * Everything printed up to and including the first line that holds the text.
         */
        String await(String text) throws IOException {
            // Blocks on each line and misses the text only once the child's output closes, when it
            // exits or the 60-second timer destroys it.
            for (String line = output.readLine(); line != null; line = output.readLine()) {
                printed.append(line).append('\n');
                if (line.contains(text)) {
                    return printed.toString();
                }
            }
            // fail throws, so nothing is returned; its generic return type only lets it stand in a
            // return statement.
            return fail("no line with '" + text + "' in:\n" + printed);
        }

        /**
         * Reads only up to the stop line, so lines the child prints while it shuts down are not in
         * the result.
         */
        String stop() throws IOException {
            return type("stop").await("Stopping the server");
        }
    }

    @Test
    void configIsCreatedOnFirstStart() throws IOException {
        Server server = new Server(null);
        server.stop();

        String written = Files.readString(server.folder.resolve("config/gatekeep.json"));
        assertTrue(written.contains("\"minecraft:the_end\"") && written.contains("\"announce\": true"), written);
    }

    @Test
    void playerIsKeptOutOfDisabledDimension() throws IOException {
        String printed = new Server(CLOSED).type("join Alex", "portal Alex the_nether").stop();

        // The two lines must be adjacent: the action bar message, then Alex still in the overworld
        // after the blocked portal.
        assertTrue(printed.contains("[Alex] actionbar: \u00a7cThe Nether dimension is restricted\nAlex is in minecraft:overworld\n"), printed);
    }

    @Test
    void playerIsKeptOutOfTimeLockedDimension() throws IOException {
        String printed = new Server(CLOSED).type("join Alex", "portal Alex the_end").stop();

        // The unlock 2999-01-01T00:00:00 shows as 01-01-2999 00:00:00, then its zone.
        assertTrue(printed.contains("[Alex] actionbar: \u00a7eRestricted till \u00a7601-01-2999 00:00:00 UTC\nAlex is in minecraft:overworld\n"), printed);
    }

    @Test
    void opInCreativeBypassesEveryRestriction() throws IOException {
        // Alex is made operator while still in survival and tries the nether, then turns creative
        // and tries both locked dimensions.
        String printed = new Server(CLOSED).type("join Alex", "op Alex", "portal Alex the_nether",
                "gamemode creative Alex", "portal Alex the_nether", "portal Alex the_end").stop();

        // Level 4 alone, in survival, is still kept out.
        assertTrue(printed.contains("[Alex] actionbar: \u00a7cThe Nether dimension is restricted\nAlex is in minecraft:overworld\n"), printed);
        assertTrue(printed.contains("Alex is in minecraft:the_nether\nAlex is in minecraft:the_end\n"), printed);
    }

    @Test
    void otherEntityIsKeptOutSilently() throws IOException {
        String printed = new Server(CLOSED).type("join Alex", "summon Pig", "portal Pig the_nether", "portal Pig the_end").stop();

        // Both portals fail, with nothing printed between the two location lines.
        assertTrue(printed.contains("Pig is in minecraft:overworld\nPig is in minecraft:overworld\n"), printed);
        assertFalse(printed.contains("actionbar"), printed);
    }

    @Test
    void travelToOpenDimensionWorks() throws IOException {
        // Only the nether is disabled and the end has no time lock; the long and short forms of
        // its id reach the same level.
        String printed = new Server("{\"disabledDimensions\": [\"minecraft:the_nether\"]}")
                .type("join Alex", "summon Pig", "portal Alex minecraft:the_end", "portal Pig the_end").stop();

        assertTrue(printed.contains("Alex is in minecraft:the_end\nPig is in minecraft:the_end\n"), printed);
        assertFalse(printed.contains("actionbar"), printed);
    }

    @Test
    void unlockIsAnnouncedOnceToEveryPlayer() throws IOException, InterruptedException {
        // Three seconds ahead in UTC, the entry's own zone; dropping the nanoseconds keeps any
        // fraction of a second out of the string.
        String unlock = LocalDateTime.now(ZoneOffset.UTC).plusSeconds(3).withNano(0).toString();
        Server server = new Server("{\"announce\": true, \"timeRestrictions\": {\"minecraft:the_end\": "
                + "{\"enabled\": true, \"timeZone\": \"UTC\", \"unlockDateTime\": \"" + unlock + "\"}}}");
        String announcement = " chat: \u00a7aThe End dimension is now open!";
        // Returns once Steve has the announcement, so the unlock time has passed by then.
        server.type("join Alex", "join Steve").await("[Steve]" + announcement);
        // Time for a repeat, had the entry not been marked as announced.
        Thread.sleep(2500);
        String printed = server.type("portal Alex the_end").stop();

        // Counts occurrences: limit -1 keeps trailing empty pieces, so a text holding the line
        // once splits into 2 pieces, giving 1.
        assertEquals(1, printed.split("\\[Alex]" + announcement + "\n", -1).length - 1, printed);
        assertEquals(1, printed.split("\\[Steve]" + announcement + "\n", -1).length - 1, printed);
        assertTrue(printed.contains("Alex is in minecraft:the_end\n"), printed);
    }
}
