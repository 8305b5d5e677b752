/*
 * Keeps per-player win counts and best reaction times in one SQLite table, behind the same
 * StatsStore contract as the YAML store. The constructor resolves the database file and calls
 * reload, which opens the single shared connection, creates the table and, when enabled, imports
 * stats.yml into a still-empty table. Every public method is synchronized on the instance, and the
 * private helpers run only from reload under that same lock. Read failures are logged and produce
 * empty or zero results instead of exceptions.
 */
package dev.eren.reactionrush;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

final class SqliteStatsStore implements StatsStore {

    private final ReactionRushPlugin plugin;
    private final File databaseFile;
    /**
     * Replaced by each reload and set to null by close; the query methods dereference it directly,
     * so reload must have run since the last close.
     */
    private Connection connection;

    SqliteStatsStore(ReactionRushPlugin plugin) {
        this.plugin = plugin;
        String fileName = plugin.getConfig().getString("storage.sqlite.file", "reactionrush.db");
        // A missing or blank storage.sqlite.file falls back to reactionrush.db, always placed
        // inside the plugin data folder.
        this.databaseFile = new File(plugin.getDataFolder(), fileName == null || fileName.isBlank() ? "reactionrush.db" : fileName);
        reload();
    }

    @Override
    public synchronized void reload() {
        // Closing first lets reload run repeatedly without keeping the old connection open; on the
        // first call the connection is still null and close returns at once.
        close();
        try {
            if (!plugin.getDataFolder().exists() && !plugin.getDataFolder().mkdirs()) {
                plugin.getLogger().warning("Could not create plugin data folder.");
            }
            this.connection = DriverManager.getConnection("jdbc:sqlite:" + databaseFile.getAbsolutePath());
            createTables();
            if (plugin.getConfig().getBoolean("storage.sqlite.migrate-yaml-to-sqlite", true)) {
                migrateYamlStats();
            }
            plugin.getLogger().info("Using SQLite stats storage: " + databaseFile.getName());
        } catch (SQLException exception) {
            // Rethrown unchecked so the failure escapes the constructor; StatsStoreFactory catches
            // it and falls back to YAML.
            throw new IllegalStateException("Could not initialize SQLite storage", exception);
        }
    }

    /**
     * A player with no row and a failed query both come back as zero wins and zero best time.
     */
    @Override
    public synchronized PlayerStats get(UUID uuid) {
        final String sql = "SELECT wins, best_millis FROM reactionrush_stats WHERE uuid = ?";
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, uuid.toString());
            try (ResultSet result = statement.executeQuery()) {
                if (result.next()) {
                    return new PlayerStats(result.getInt("wins"), result.getLong("best_millis"));
                }
            }
        } catch (SQLException exception) {
            plugin.getLogger().log(Level.WARNING, "Could not read SQLite stats for " + uuid, exception);
        }
        return new PlayerStats(0, 0L);
    }

    @Override
    public synchronized List<StatsEntry> top(int limit) {
        // A negative limit becomes LIMIT 0 and yields an empty list.
        int safeLimit = Math.max(limit, 0);
        List<StatsEntry> entries = new ArrayList<>();
        // Same order as YamlStatsStore.sort: most wins first, then lowest best time with zero or
        // negative bests pushed last via Long.MAX_VALUE, then name ignoring case; players without
        // wins are left out.
        final String sql = """
            SELECT uuid, name, wins, best_millis
            FROM reactionrush_stats
            WHERE wins > 0
            ORDER BY wins DESC, CASE WHEN best_millis <= 0 THEN 9223372036854775807 ELSE best_millis END ASC, LOWER(name) ASC
            LIMIT ?
            """;
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setInt(1, safeLimit);
            try (ResultSet result = statement.executeQuery()) {
                while (result.next()) {
                    entries.add(new StatsEntry(
                        UUID.fromString(result.getString("uuid")),
                        result.getString("name"),
                        new PlayerStats(result.getInt("wins"), result.getLong("best_millis"))
                    ));
                }
            }
        } catch (SQLException | IllegalArgumentException exception) {
            plugin.getLogger().log(Level.WARNING, "Could not read SQLite leaderboard.", exception);
        }
        return entries;
    }

    @Override
    public synchronized void recordWin(Player player, long millis) {
        // New totals are computed from the current row and written back as absolute values, not
        // incremented in SQL.
        PlayerStats stats = get(player.getUniqueId()).recordWin(millis);
        // Upsert on the uuid primary key: a first win inserts, later wins overwrite name, totals
        // and updated_at, which holds Unix seconds from SQLite's clock.
        final String sql = """
            INSERT INTO reactionrush_stats(uuid, name, wins, best_millis, updated_at)
            VALUES(?, ?, ?, ?, strftime('%s', 'now'))
            ON CONFLICT(uuid) DO UPDATE SET
                name = excluded.name,
                wins = excluded.wins,
                best_millis = excluded.best_millis,
                updated_at = excluded.updated_at
            """;
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, player.getUniqueId().toString());
            statement.setString(2, player.getName());
            statement.setInt(3, stats.wins());
            statement.setLong(4, stats.bestMillis());
            statement.executeUpdate();
        } catch (SQLException exception) {
            plugin.getLogger().log(Level.WARNING, "Could not save SQLite stats for " + player.getName(), exception);
        }
    }

    @Override
    public synchronized void close() {
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (SQLException exception) {
            plugin.getLogger().log(Level.WARNING, "Could not close SQLite connection.", exception);
        } finally {
            // Cleared even when closing fails, so a second close is a no-op and reload always
            // opens a fresh connection.
            connection = null;
        }
    }

    /**
     * IF NOT EXISTS keeps this harmless on every reload; the uuid primary key is the conflict
     * target recordWin's upsert depends on.
     */
    private void createTables() throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate("""
                CREATE TABLE IF NOT EXISTS reactionrush_stats (
                    uuid TEXT PRIMARY KEY,
                    name TEXT NOT NULL,
                    wins INTEGER NOT NULL DEFAULT 0,
                    best_millis INTEGER NOT NULL DEFAULT 0,
                    updated_at INTEGER NOT NULL DEFAULT 0
                )
                """);
        }
    }

    /**
     * Runs only when stats.yml exists and the table has no rows, so once any row exists it never
     * imports again. Non-UUID keys and entries with zero or fewer wins are skipped, and names
     * default to Unknown. INSERT OR IGNORE leaves an existing uuid untouched, and migrated counts
     * batched rows rather than rows actually inserted.
     */
    private void migrateYamlStats() {
        File yamlFile = new File(plugin.getDataFolder(), "stats.yml");
        if (!yamlFile.isFile() || hasRows()) {
            return;
        }
        FileConfiguration yaml = YamlConfiguration.loadConfiguration(yamlFile);
        int migrated = 0;
        final String sql = """
            INSERT OR IGNORE INTO reactionrush_stats(uuid, name, wins, best_millis, updated_at)
            VALUES(?, ?, ?, ?, strftime('%s', 'now'))
            """;
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (String key : yaml.getKeys(false)) {
                try {
                    // Validates that the key is a UUID.
                    UUID.fromString(key);
                    int wins = yaml.getInt(key + ".wins");
                    if (wins <= 0) {
                        continue;
                    }
                    statement.setString(1, key);
                    statement.setString(2, yaml.getString(key + ".name", "Unknown"));
                    statement.setInt(3, wins);
                    statement.setLong(4, yaml.getLong(key + ".bestMillis"));
                    statement.addBatch();
                    migrated++;
                } catch (IllegalArgumentException ignored) {
                    // Ignore old malformed entries while migrating.
                }
            }
            // The whole batch is sent after the scan; if it fails, the warning is logged and the
            // success message is skipped.
            statement.executeBatch();
        } catch (SQLException exception) {
            plugin.getLogger().log(Level.WARNING, "Could not migrate stats.yml into SQLite.", exception);
            return;
        }
        if (migrated > 0) {
            plugin.getLogger().info("Migrated " + migrated + " stats entries from stats.yml into SQLite.");
        }
    }

    /**
     * A failed check returns true, which makes migrateYamlStats skip the import.
     */
    private boolean hasRows() {
        try (Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery("SELECT 1 FROM reactionrush_stats LIMIT 1")) {
            return result.next();
        } catch (SQLException exception) {
            plugin.getLogger().log(Level.WARNING, "Could not check SQLite migration state.", exception);
            return true;
        }
    }
}
