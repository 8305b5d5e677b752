/*
 * Stores per-player wins, best time and last known name in stats.yml under each player's UUID.
 * reload loads the whole file into memory, reads come from that copy, and each recordWin updates
 * it and rewrites the entire file. top builds the leaderboard by scanning every top-level key and
 * ordering with sort, the same ordering the SQLite store applies in SQL.
 */
package dev.eren.reactionrush;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

final class YamlStatsStore implements StatsStore {

    private final ReactionRushPlugin plugin;
    private final File file;
    private FileConfiguration data;

    YamlStatsStore(ReactionRushPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "stats.yml");
        reload();
    }

    @Override
    public void reload() {
        if (!plugin.getDataFolder().exists() && !plugin.getDataFolder().mkdirs()) {
            plugin.getLogger().warning("Could not create plugin data folder.");
        }
        // Replaces the in-memory copy with what is on disk; every later read and write goes
        // through data.
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    @Override
    public PlayerStats get(UUID uuid) {
        String path = uuid.toString();
        // Absent paths read as 0, so unknown players get zero wins and no best time.
        return new PlayerStats(data.getInt(path + ".wins"), data.getLong(path + ".bestMillis"));
    }

    @Override
    public List<StatsEntry> top(int limit) {
        List<StatsEntry> entries = new ArrayList<>();
        for (String key : data.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                PlayerStats stats = get(uuid);
                if (stats.wins() <= 0) {
                    continue;
                }
                String name = data.getString(key + ".name", "Unknown");
                entries.add(new StatsEntry(uuid, name, stats));
            } catch (IllegalArgumentException ignored) {
                // Ignore malformed old entries.
            }
        }
        sort(entries);
        // The limit is clamped to 0..size, and the result is a view of the freshly built local
        // list.
        return entries.subList(0, Math.min(Math.max(limit, 0), entries.size()));
    }

    @Override
    public void recordWin(Player player, long millis) {
        PlayerStats stats = get(player.getUniqueId()).recordWin(millis);
        String path = player.getUniqueId().toString();
        data.set(path + ".name", player.getName());
        data.set(path + ".wins", stats.wins());
        data.set(path + ".bestMillis", stats.bestMillis());
        // A failed write is only logged, and the in-memory update stays in place.
        save();
    }

    /**
     * Two players with 5 wins and bests of 800 and 0 ms sort the 800 ms player first, because a
     * best of 0 or less compares as Long.MAX_VALUE; ties after that fall to name ignoring case.
     */
    static void sort(List<StatsEntry> entries) {
        entries.sort(Comparator
            .comparingInt((StatsEntry entry) -> entry.stats().wins()).reversed()
            .thenComparingLong(entry -> entry.stats().bestMillis() <= 0 ? Long.MAX_VALUE : entry.stats().bestMillis())
            .thenComparing(StatsEntry::name, String.CASE_INSENSITIVE_ORDER));
    }

    private void save() {
        try {
            data.save(file);
        } catch (IOException exception) {
            plugin.getLogger().log(Level.WARNING, "Could not save stats.yml", exception);
        }
    }
}
