/*
 * Exposes stats to PlaceholderAPI under the reactionrush identifier. onRequest resolves the
 * per-player keys wins, best and rank only when a player is given. It also resolves the global
 * keys total_players and total_wins, and leaderboard keys of the form top_N_field parsed by
 * TopRequest. Anything else returns null. Stats come through the plugin's current store on each
 * request.
 */
package dev.eren.reactionrush;

import java.util.List;
import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

final class ReactionRushPlaceholderExpansion extends PlaceholderExpansion {
    private final ReactionRushPlugin plugin;

    ReactionRushPlaceholderExpansion(ReactionRushPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "reactionrush";
    }

    @Override
    public String getAuthor() {
        return "Sample Author";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /**
     * Keeps the expansion registered when PlaceholderAPI reloads its expansions.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // Params are lowercased, so TOP_1_NAME behaves like top_1_name.
        String normalized = params.toLowerCase(Locale.ROOT);
        if (player != null) {
            PlayerStats stats = plugin.statsStore().get(player.getUniqueId());
            if (normalized.equals("wins")) {
                return String.valueOf(stats.wins());
            }
            if (normalized.equals("best")) {
                return plugin.formatBest(stats.bestMillis());
            }
            if (normalized.equals("rank")) {
                int rank = plugin.statsStore().rank(player.getUniqueId());
                // A rank of zero or less is shown as -.
                return rank <= 0 ? "-" : String.valueOf(rank);
            }
        }
        if (normalized.equals("total_players")) {
            return String.valueOf(plugin.statsStore().totalPlayers());
        }
        if (normalized.equals("total_wins")) {
            return String.valueOf(plugin.statsStore().totalWins());
        }
        TopRequest topRequest = TopRequest.parse(normalized);
        if (topRequest != null) {
            return resolveTop(topRequest);
        }
        return null;
    }

    /**
     * Fetches the first rank entries. If fewer exist, name gives - and the numeric fields give 0,
     * so top_5_wins with three players yields 0.
     */
    private String resolveTop(TopRequest request) {
        List<StatsEntry> entries = plugin.statsStore().top(request.rank());
        if (entries.size() < request.rank()) {
            return request.field().equals("name") ? "-" : "0";
        }
        StatsEntry entry = entries.get(request.rank() - 1);
        return switch (request.field()) {
            case "name" -> entry.name();
            case "wins" -> String.valueOf(entry.stats().wins());
            case "best" -> plugin.formatBest(entry.stats().bestMillis());
            default -> null;
        };
    }

    private record TopRequest(int rank, String field) {
        /**
         * Accepts exactly three underscore-separated parts, so top_3_best gives rank 3 and field
         * best. A rank outside 1–100, another field or a non-number gives null.
         */
        private static TopRequest parse(String params) {
            String[] parts = params.split("_");
            if (parts.length != 3 || !parts[0].equals("top")) {
                return null;
            }
            try {
                int rank = Integer.parseInt(parts[1]);
                if (rank <= 0 || rank > 100) {
                    return null;
                }
                String field = parts[2];
                if (!field.equals("name") && !field.equals("wins") && !field.equals("best")) {
                    return null;
                }
                return new TopRequest(rank, field);
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
    }
}
