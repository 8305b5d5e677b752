/*
 * Defines the stats storage contract implemented by the YAML and SQLite stores. rank, totalPlayers
 * and totalWins each derive their figure from a full top(Integer.MAX_VALUE) read, so in both
 * stores they count only players with at least one win.
 */
package dev.eren.reactionrush;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

interface StatsStore {
    void reload();
    PlayerStats get(UUID uuid);
    List<StatsEntry> top(int limit);
    void recordWin(Player player, long millis);

    default int rank(UUID uuid) {
        List<StatsEntry> entries = top(Integer.MAX_VALUE);
        for (int index = 0; index < entries.size(); index++) {
            if (entries.get(index).uuid().equals(uuid)) {
                return index + 1;
            }
        }
        // 0 means the player is not on the board, including anyone with no wins.
        return 0;
    }

    default int totalPlayers() {
        return top(Integer.MAX_VALUE).size();
    }

    default int totalWins() {
        int wins = 0;
        for (StatsEntry entry : top(Integer.MAX_VALUE)) {
            wins += entry.stats().wins();
        }
        return wins;
    }

    default void close() {
    }
}
