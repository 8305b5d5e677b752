/*
 * Bukkit plugin entry point that wires the stats store and GameManager, forwards chat to the game,
 * and serves the /reactionrush subcommands. It also supplies the message, color and broadcast
 * helpers the other classes call. Config is read at each use through getConfig, so most settings
 * apply at once, while reload also rebuilds the store and the game manager. PlaceholderAPI
 * placeholders are registered only when that plugin is enabled.
 */
package dev.eren.reactionrush;

import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class ReactionRushPlugin extends JavaPlugin implements Listener {
    /**
     * Both fields are replaced on reload. The placeholder expansion calls statsStore() on each
     * request, so it follows the new store.
     */
    private StatsStore statsStore;
    private GameManager gameManager;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists, before anything reads the config.
        saveDefaultConfig();
        // The store is created first because GameManager takes it in its constructor.
        statsStore = StatsStoreFactory.create(this);
        gameManager = new GameManager(this, statsStore);

        Bukkit.getPluginManager().registerEvents(this, this);
        registerPlaceholders();
        gameManager.startAutoRounds();
        printStartupBanner();
    }

    @Override
    public void onDisable() {
        // These null checks cover an enable that failed before the fields were set.
        if (gameManager != null) {
            gameManager.stopAutoRounds();
        }
        if (statsStore != null) {
            statsStore.close();
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        // The field is read on each event, so after a reload chat reaches the new manager. The
        // event is asynchronous, and GameManager moves wins onto the main thread.
        gameManager.handleChat(event.getPlayer(), event.getMessage());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        String subCommand = args[0].toLowerCase(Locale.ROOT);
        switch (subCommand) {
            case "start" -> {
                if (!requireAdmin(sender)) {
                    return true;
                }
                gameManager.startRound(sender);
            }
            case "stop" -> {
                if (!requireAdmin(sender)) {
                    return true;
                }
                gameManager.stopRound(sender);
            }
            case "reload" -> {
                if (!requireAdmin(sender)) {
                    return true;
                }
                // Config is reloaded first so the new store and manager are built from it. The old
                // manager is stopped before the old store closes, which clears its round so any
                // queued win returns without touching the closed store.
                reloadConfig();
                StatsStore previousStore = statsStore;
                if (gameManager != null) {
                    gameManager.stopAutoRounds();
                }
                if (previousStore != null) {
                    previousStore.close();
                }
                statsStore = StatsStoreFactory.create(this);
                gameManager = new GameManager(this, statsStore);
                gameManager.startAutoRounds();
                sender.sendMessage(color(message("reload")));
            }
            // stats and leaderboard check their own permissions, and unknown subcommands show
            // help.
            case "stats" -> sendStats(sender, args);
            case "leaderboard", "top" -> sendLeaderboard(sender);
            default -> sendHelp(sender);
        }
        return true;
    }

    void broadcast(String message) {
        // The prefix is prepended before color translation, so its '&' codes apply too.
        Bukkit.broadcastMessage(color(getConfig().getString("prefix", "") + message));
    }

    /**
     * Replacements alternate placeholder and value, and a trailing unpaired element is ignored.
     * Each configured line goes out as its own broadcast. With no lines at the path, only the
     * first value is broadcast, which for round-start is the challenge type's display name.
     */
    void broadcastConfigured(String path, String... replacements) {
        List<String> lines = getConfig().getStringList(path);
        if (lines.isEmpty()) {
            String fallback = replacements.length >= 2 ? replacements[1] : "";
            broadcast(fallback);
            return;
        }
        for (String line : lines) {
            String formatted = line;
            for (int index = 0; index + 1 < replacements.length; index += 2) {
                formatted = formatted.replace(replacements[index], replacements[index + 1]);
            }
            broadcast(formatted);
        }
    }

    String message(String path) {
        // Missing keys give an empty string.
        return getConfig().getString("messages." + path, "");
    }

    StatsStore statsStore() {
        return statsStore;
    }

    String color(String text) {
        // Null text is treated as empty.
        return ChatColor.translateAlternateColorCodes('&', text == null ? "" : text);
    }

    private boolean requireAdmin(CommandSender sender) {
        if (sender.hasPermission("reactionrush.admin")) {
            return true;
        }
        sender.sendMessage(color(message("no-permission")));
        return false;
    }

    private void sendStats(CommandSender sender, String[] args) {
        if (!sender.hasPermission("reactionrush.stats")) {
            sender.sendMessage(color(message("no-permission")));
            return;
        }
        OfflinePlayer offlinePlayer;
        if (args.length >= 2) {
            // Looks the player up by name; getName() can still be null, and the message then shows
            // Unknown.
            offlinePlayer = Bukkit.getOfflinePlayer(args[1]);
        } else if (sender instanceof Player player) {
            offlinePlayer = player;
        } else {
            sender.sendMessage(color("&cUsage: /reactionrush stats <player>"));
            return;
        }

        PlayerStats stats = statsStore.get(offlinePlayer.getUniqueId());
        String best = formatBest(stats.bestMillis());
        sender.sendMessage(color(getConfig().getString("prefix", "") + message("stats")
                .replace("%player%", offlinePlayer.getName() == null ? "Unknown" : offlinePlayer.getName())
                .replace("%wins%", String.valueOf(stats.wins()))
                .replace("%best%", best)));
    }

    private void sendLeaderboard(CommandSender sender) {
        if (!sender.hasPermission("reactionrush.leaderboard")) {
            sender.sendMessage(color(message("no-permission")));
            return;
        }
        List<StatsEntry> entries = statsStore.top(getConfig().getInt("leaderboard.size", 10));
        // Header lines are sent before the empty check, so they appear even when no entries exist.
        for (String line : getConfig().getStringList("messages.leaderboard.header")) {
            sender.sendMessage(color(line));
        }
        if (entries.isEmpty()) {
            sender.sendMessage(color(message("leaderboard-empty")));
            return;
        }
        // Ranks count from 1 in the order top returns.
        int rank = 1;
        for (StatsEntry entry : entries) {
            String best = formatBest(entry.stats().bestMillis());
            sender.sendMessage(color(message("leaderboard-line")
                    .replace("%rank%", String.valueOf(rank))
                    .replace("%player%", entry.name())
                    .replace("%wins%", String.valueOf(entry.stats().wins()))
                    .replace("%best%", best)));
            rank++;
        }
    }

    /**
     * Zero or less means no recorded win. Otherwise 3456 ms formats as 3.46s, with a dot whatever
     * the server locale.
     */
    String formatBest(long bestMillis) {
        return bestMillis <= 0 ? "none" : String.format(Locale.US, "%.2fs", bestMillis / 1000.0);
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(color("&6ReactionRush &7v" + getDescription().getVersion()));
        sender.sendMessage(color("&e/rr start &7- Start a round"));
        sender.sendMessage(color("&e/rr stop &7- Stop the active round"));
        sender.sendMessage(color("&e/rr reload &7- Reload config"));
        sender.sendMessage(color("&e/rr stats [player] &7- View stats"));
        sender.sendMessage(color("&e/rr leaderboard &7- View top winners"));
    }

    private void registerPlaceholders() {
        // Checking the enabled state means the expansion class is only constructed when
        // PlaceholderAPI is present.
        if (!Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            getLogger().info("PlaceholderAPI not found. Built-in leaderboard command is still available.");
            return;
        }
        new ReactionRushPlaceholderExpansion(this).register();
        getLogger().info("Registered PlaceholderAPI placeholders.");
    }

    private void printStartupBanner() {
        getLogger().info(" ____                 _   _             ____            _     ");
        getLogger().info("|  _ \\ ___  __ _  ___| |_(_) ___  _ __ |  _ \\ _   _ ___| |__  ");
        getLogger().info("| |_) / _ \\/ _` |/ __| __| |/ _ \\| '_ \\| |_) | | | / __| '_ \\ ");
        getLogger().info("|  _ <  __/ (_| | (__| |_| | (_) | | | |  _ <| |_| \\__ \\ | | |");
        getLogger().info("|_| \\_\\___|\\__,_|\\___|\\__|_|\\___/|_| |_|_| \\_\\\\__,_|___/_| |_|");
    }
}
