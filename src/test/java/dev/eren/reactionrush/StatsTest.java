/*
 * Checks how win stats are shown, kept and moved: the stats and leaderboard commands, YAML
 * persistence across restarts, the one-time move from stats.yml to SQLite, the fallback when the
 * database cannot open, and the placeholders. Stats are seeded by writing stats.yml into the data
 * folder before a server starts, with best times in milliseconds.
 */
package dev.eren.reactionrush;

import static dev.eren.reactionrush.TestServer.console;
import static dev.eren.reactionrush.TestServer.seedStats;
import static dev.eren.reactionrush.TestServer.start;
import static dev.eren.reactionrush.TestServer.store;
import static dev.eren.reactionrush.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class StatsTest {
    @TempDir
    Path folder;

    @Test
    void statsShowOwnOrNamedPlayer() throws Exception {
        // Seeds 3 wins and a 1500 ms best, shown below as 1.50s.
        seedStats(folder, "Alex", 3, 1500);
        StandInServer server = start(folder);
        server.run("Alex: /rr stats");
        assertEquals(List.of("[ReactionRush] Alex: 3 wins, best time 1.50s"), server.player("Alex").messages);
        // A player with no stored row reads as 0 wins and no best time.
        server.run("rr stats Bea");
        assertTrue(console(server).endsWith("Bea: 0 wins, best time none"));
        // The console has no stats of its own, so without a name it gets the usage line.
        server.run("rr stats");
        assertTrue(console(server).endsWith("Usage: /reactionrush stats <player>"));
    }

    @Test
    void leaderboardListsWinnersInOrder() throws Exception {
        StandInServer server = start(folder);
        server.run("rr leaderboard");
        assertTrue(console(server).endsWith("--- ReactionRush leaderboard ---\nNo wins yet."));
        server.stop();

        seedStats(folder, "Bea", 1, 900, "Alex", 3, 1500);
        server = start(folder);
        // top is accepted as another name for leaderboard.
        server.run("rr top");
        assertTrue(console(server).endsWith("#1 Alex - 3 wins, best 1.50s\n#2 Bea - 1 wins, best 0.90s"));
    }

    @Test
    void yamlWinsStayAcrossRestarts() throws Exception {
        StandInServer server = start(folder);
        server.run("rr start");
        server.run("Alex: gold rush");
        tick(server, 1);
        server.stop();

        server = start(folder);
        server.run("rr stats Alex");
        assertTrue(console(server).contains("Alex: 1 wins"));
    }

    @Test
    void sqliteMigratesYamlOnceAndKeepsWins() throws Exception {
        seedStats(folder, "Alex", 2, 1500);
        StandInServer server = start(folder, "storage.type", "sqlite");
        assertInstanceOf(SqliteStatsStore.class, store(server));
        server.run("rr start");
        server.run("Alex: gold rush");
        tick(server, 1);
        server.stop();
        // Reads the database directly after stop: Alex's 2 migrated wins plus this one make 3.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + folder.resolve("ReactionRush/reactionrush.db"));
             ResultSet result = connection.createStatement().executeQuery("SELECT name, wins FROM reactionrush_stats")) {
            assertTrue(result.next());
            assertEquals("Alex", result.getString("name"));
            assertEquals(3, result.getInt("wins"));
        }

        // Rewrites stats.yml with other numbers; after the restart the database still says 3 wins
        // and one player, so the move from YAML is not repeated.
        seedStats(folder, "Alex", 9, 100, "Bea", 1, 100);
        server = start(folder, "storage.type", "sqlite");
        server.run("rr stats Alex");
        assertTrue(console(server).contains("Alex: 3 wins"));
        assertEquals(1, store(server).totalPlayers());
    }

    @Test
    void unopenableDatabaseFallsBackToYaml() throws Exception {
        // A directory named broken.db sits where the database file should go, so SQLite cannot
        // open it and the plugin keeps YAML.
        Files.createDirectories(folder.resolve("ReactionRush/broken.db"));
        StandInServer server = start(folder, "storage.type", "SQLITE", "storage.sqlite.file", "broken.db");
        assertInstanceOf(YamlStatsStore.class, store(server));
    }

    @Test
    void placeholdersAnswerFromTheStats() throws Exception {
        // Alex ranks first with 3 wins, the totals are 2 players and 4 wins, Bea is second with
        // 2.00s, the empty third place reads as - and 0, and an unknown placeholder stays as
        // typed.
        seedStats(folder, "Bea", 1, 2000, "Alex", 3, 1500);
        StandInServer server = start(folder);
        assertEquals("3 1.50s 1 2 4 Bea 1 2.00s - 0 %reactionrush_nope%", PlaceholderAPI.setPlaceholders(server.offlinePlayer("Alex"),
                "%reactionrush_wins% %reactionrush_best% %reactionrush_rank% %reactionrush_total_players% %reactionrush_total_wins% "
                + "%reactionrush_top_2_name% %reactionrush_top_2_wins% %reactionrush_top_2_best% %reactionrush_top_3_name% "
                + "%reactionrush_top_3_best% %reactionrush_nope%"));
    }
}
