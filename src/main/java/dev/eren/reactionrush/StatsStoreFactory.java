/*
 * Picks the stats backend from storage.type, compared without case: SQL or SQLITE selects SQLite,
 * and any other value, including the YAML default, selects YAML. A SQLite store that throws a
 * runtime exception while starting is logged and replaced by YAML.
 */
package dev.eren.reactionrush;

import java.util.Locale;
import java.util.logging.Level;

final class StatsStoreFactory {

    private StatsStoreFactory() {}

    static StatsStore create(ReactionRushPlugin plugin) {
        String type = plugin.getConfig().getString("storage.type", "YAML").toUpperCase(Locale.ROOT);
        if (type.equals("SQL") || type.equals("SQLITE")) {
            try {
                return new SqliteStatsStore(plugin);
            } catch (RuntimeException exception) {
                plugin.getLogger().log(Level.WARNING, "SQLite storage failed to start. Falling back to YAML storage.", exception);
            }
        }
        return new YamlStatsStore(plugin);
    }
}
