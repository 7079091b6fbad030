package dev.eldetro.uarbp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Each test starts the stand-in proxy with the built plug-in jar in its plugins folder, as a user does.
class UARBPIT {
    @TempDir
    Path plugins;

    private String run(String lines) throws Exception {
        // REPLACE_EXISTING lets one test call run twice on the same folder, keeping the config
        // that the first run wrote.
        Files.copy(Path.of("target/uarbp.jar"), plugins.resolve("uarbp.jar"), StandardCopyOption.REPLACE_EXISTING);
        // Only lobby and survival are known servers, and the default config names lobby.
        Process proxy = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", "../stubs/target/standin-proxy.jar",
                plugins.toString(), "lobby", "survival").redirectErrorStream(true).start();
        proxy.getOutputStream().write(lines.getBytes(UTF_8));
        proxy.getOutputStream().close();
        String out = new String(proxy.getInputStream().readAllBytes(), UTF_8);
        // The whole output is the failure message, so a nonzero exit shows the proxy's log.
        assertEquals(0, proxy.waitFor(), out);
        return out;
    }

    private static List<String> alerts(String out) {
        return out.lines().filter(line -> line.startsWith("[Alert]")).toList();
    }

    @Test
    void enablingRegistersTheChannelAndWritesTheConfig() throws Exception {
        assertTrue(run("").contains("Registered messaging channel and waiting for requests..."));
        assertTrue(Files.readString(plugins.resolve("UARBP/config.yml")).contains("server: lobby"));
    }

    @Test
    void onlyBackendServersRunCommandsAndEmptyDataRunsNothing() throws Exception {
        // Traced: the backend line sends "alert from server" and runs it. The player line's
        // message is ignored. The bare "server" sends no data, so reading it fails with
        // EOFException. "alert after" runs from the console.
        String out = run("server alert from server\nplayer alert from player\nserver\nalert after\n");
        assertEquals(List.of("[Alert] from server", "[Alert] after"), alerts(out));
        assertTrue(out.contains("EOFException"), out);
        assertFalse(out.contains("Unknown command"), out);
    }

    @Test
    void delayedCommandIsAnnouncedAtOnceAndRunsLater() throws Exception {
        String out = run("server TIME:1:alert restart at 12:00\nalert now\n");
        assertTrue(out.indexOf("Scheduled the following command") < out.indexOf("[Alert] now"), out);
        // The delayed alert prints last because the proxy waits for its timer before exiting.
        assertEquals(List.of("[Alert] now", "[Alert] restart at 12:00"), alerts(out));
    }

    @Test
    void kickedPlayerGoesToTheFallbackServerOnlyWhenEnabled() throws Exception {
        assertTrue(run("kick Steve survival\n").contains("Steve moved to lobby"));

        Path config = plugins.resolve("UARBP/config.yml");
        // The second run reloads this edited config, so the kick is no longer cancelled.
        Files.writeString(config, Files.readString(config).replace("enabled: true", "enabled: false"));
        String out = run("kick Steve survival\n");
        assertTrue(out.contains("Steve disconnected"), out);
    }
}
