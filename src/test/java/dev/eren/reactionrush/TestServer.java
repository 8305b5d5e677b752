package dev.eren.reactionrush;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import standin.StandInServer;

/**
 * Starts the plug-in in the stand-in server with a round whose answer is known: typing rounds of
 * "Gold Rush" only, and no auto rounds unless a test sets them.
 */
final class TestServer {
    /**
     * Every challenge-types key in config order; onlyType switches one on and all the rest off.
     */
    static final List<String> TYPES = List.of("typing", "math", "unscramble", "trivia", "reverse", "word-count", "sequence");

    private TestServer() {}

    static StandInServer start(Path folder, Object... settings) throws Exception {
        // Defaults go first so that a test's own settings can override them, such as turning auto
        // rounds back on.
        configure(folder, "challenge-types", onlyType("typing"), "typing-prompts", List.of("Gold Rush"), "auto-rounds.enabled", false);
        configure(folder, settings);
        StandInServer server = new StandInServer(folder.toFile());
        server.start();
        return server;
    }

    /** Sets path and value pairs in the data folder's config.yml, which starts as the shipped one. */
    static void configure(Path folder, Object... settings) throws Exception {
        File file = folder.resolve("ReactionRush/config.yml").toFile();
        FileConfiguration config = YamlConfiguration.loadConfiguration(
                file.isFile() ? file : new File(TestServer.class.getResource("/config.yml").toURI()));
        // A trailing path with no value is ignored.
        for (int index = 0; index + 1 < settings.length; index += 2) {
            config.set((String) settings[index], settings[index + 1]);
        }
        file.getParentFile().mkdirs();
        config.save(file);
    }

    static Map<String, Boolean> onlyType(String type) {
        Map<String, Boolean> types = new LinkedHashMap<>();
        TYPES.forEach(key -> types.put(key, key.equals(type)));
        return types;
    }

    /** Writes stats.yml as YamlStatsStore keeps it, from name, wins and best millis triples. */
    static void seedStats(Path folder, Object... rows) throws Exception {
        File file = folder.resolve("ReactionRush/stats.yml").toFile();
        // Loads any existing stats.yml first, so earlier rows stay unless set again.
        FileConfiguration stats = YamlConfiguration.loadConfiguration(file);
        for (int index = 0; index + 2 < rows.length; index += 3) {
            String id = StandInServer.offlineId((String) rows[index]).toString();
            stats.set(id + ".name", rows[index]);
            stats.set(id + ".wins", rows[index + 1]);
            stats.set(id + ".bestMillis", rows[index + 2]);
        }
        file.getParentFile().mkdirs();
        stats.save(file);
    }

    static void tick(StandInServer server, int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            server.tick();
        }
    }

    static String console(StandInServer server) {
        return String.join("\n", server.console.messages);
    }

    static StatsStore store(StandInServer server) {
        return ((ReactionRushPlugin) server.plugin()).statsStore();
    }
}
