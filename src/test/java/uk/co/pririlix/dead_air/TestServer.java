package uk.co.pririlix.dead_air;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Boots the stand-in server with the mod loaded by the same loader as the dev server, in a fresh run folder,
 * with the operator player Dev and its client. Lines are run exactly as typed at the dev server's console.
 */
public final class TestServer implements AutoCloseable {
    public final Main main;
    public final Path dir;
    private final String[] mods;

    private TestServer(Main main, Path dir, String[] mods) {
        this.main = main;
        this.dir = dir;
        this.mods = mods;
    }

    /** A new world; {@code mods} are the other mods that count as loaded. */
    public static TestServer boot(String... mods) {
        try {
            return boot(Files.createTempDirectory("dead_air"), mods);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A new world whose config file holds {@code toml} (read when the mod loads, once per test JVM). */
    public static TestServer withConfig(String toml, String... mods) {
        try {
            Path dir = Files.createTempDirectory("dead_air");
            Files.createDirectories(dir.resolve("config"));
            // Matches the COMMON config file name, so the loader reads this file as the mod's
            // config.
            Files.writeString(dir.resolve("config/dead_air-common.toml"), toml);
            return boot(dir, mods);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A world in {@code dir} (its config folder is read when the mod loads, once per test JVM). */
    public static TestServer boot(Path dir, String... mods) {
        // Set.of throws on a repeated or null mod name.
        return new TestServer(Main.boot(dir, Set.of(mods)), dir, mods);
    }

    /** Stops the server (saving the world) and starts a new one on the same run folder. */
    public TestServer restart() {
        // Closing first saves the world before the new server opens the same run folder.
        close();
        return boot(dir, mods);
    }

    public MinecraftServer server() {
        return main.server;
    }

    public ServerPlayer player() {
        return main.player;
    }

    public ServerLevel level() {
        // The player's current level, which may not be the overworld.
        return main.player.serverLevel();
    }

    /** Runs console lines: commands starting with '/' and host verbs such as {@code wait 20}. */
    public TestServer run(String... lines) {
        for (String line : lines) {
            main.exec(line);
        }
        return this;
    }

    /** Everything the player has been sent, one line each, as the dev server prints it. */
    public List<String> sent() {
        // Returns the live list: clearSent empties it and later messages are appended to it.
        return main.player.received;
    }

    /**
     * A substring match over every line received since the last clear.
     */
    public boolean saw(String fragment) {
        return sent().stream().anyMatch(line -> line.contains(fragment));
    }

    public void clearSent() {
        sent().clear();
    }

    @Override
    public void close() {
        main.stop();
    }
}
