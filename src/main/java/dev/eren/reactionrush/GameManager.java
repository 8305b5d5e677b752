/*
 * Runs at most one round at a time on top of the Bukkit scheduler. A repeating auto task or a
 * command calls startRound, which stores the challenge and its start time, announces it, and
 * schedules a timeout. A matching chat answer schedules winRound on the main thread. Whichever of
 * win, timeout or stop comes first clears the round, and any later one finds no active challenge
 * and does nothing. Wins are timed in milliseconds, recorded in the stats store, announced and
 * rewarded.
 */
package dev.eren.reactionrush;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

final class GameManager {
    private final ReactionRushPlugin plugin;
    private final ChallengeFactory challengeFactory;
    private final StatsStore statsStore;
    /**
     * Null means no round is running, and each round entry point checks it before acting.
     */
    private Challenge activeChallenge;
    private long roundStartedAt;
    private BukkitTask timeoutTask;
    private BukkitTask autoTask;

    GameManager(ReactionRushPlugin plugin, StatsStore statsStore) {
        this.plugin = plugin;
        this.statsStore = statsStore;
        this.challengeFactory = new ChallengeFactory(plugin);
    }

    void startAutoRounds() {
        // Cancelling first keeps repeated calls from stacking two timers.
        stopAutoRounds();
        if (!plugin.getConfig().getBoolean("auto-rounds.enabled", true)) {
            return;
        }
        // TimeParser yields seconds; multiplying by 20 gives server ticks, so the 45 second
        // default delay becomes 900 ticks.
        long delay = TimeParser.seconds(plugin.getConfig(), "auto-rounds.first-round-delay", "auto-rounds.first-round-delay-seconds", 45L) * 20L;
        long interval = TimeParser.seconds(plugin.getConfig(), "auto-rounds.interval", "auto-rounds.interval-seconds", 180L) * 20L;
        // The timer passes a null sender, so a tick during a running round is skipped with no
        // message. The period is at least 20 ticks.
        autoTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> startRound(null), delay, Math.max(20L, interval));
    }

    /**
     * Also cancels a pending timeout and drops the active round without an announcement, so a
     * queued win for that round finds nothing and returns.
     */
    void stopAutoRounds() {
        if (autoTask != null) {
            autoTask.cancel();
            autoTask = null;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        activeChallenge = null;
        roundStartedAt = 0L;
    }

    boolean startRound(CommandSender sender) {
        if (activeChallenge != null) {
            if (sender != null) {
                sender.sendMessage(plugin.color(plugin.message("already-active")));
            }
            return false;
        }
        activeChallenge = challengeFactory.randomChallenge();
        roundStartedAt = System.currentTimeMillis();
        broadcastRound(activeChallenge);
        long timeout = TimeParser.seconds(plugin.getConfig(), "round.answer-time", "round.answer-time-seconds", 25L) * 20L;
        // The timeout is at least one second, and clearRound cancels it if the round ends sooner.
        timeoutTask = Bukkit.getScheduler().runTaskLater(plugin, this::timeoutRound, Math.max(20L, timeout));
        return true;
    }

    /**
     * Unlike startRound, this needs a non-null sender.
     */
    void stopRound(CommandSender sender) {
        if (activeChallenge == null) {
            sender.sendMessage(plugin.color(plugin.message("no-active-round")));
            return;
        }
        clearRound();
        sender.sendMessage(plugin.color(plugin.message("stopped")));
    }

    void handleChat(Player player, String message) {
        // The field is read once, so the null check and the answer lookup use the same challenge.
        Challenge challenge = activeChallenge;
        if (challenge == null) {
            return;
        }
        // Both sides are normalized, so "  Gold   RUSH " matches the answer gold rush.
        if (!normalize(message).equals(normalize(challenge.answer()))) {
            return;
        }
        // Several correct messages can each queue a win here; only the first one to run finds the
        // round still active.
        Bukkit.getScheduler().runTask(plugin, () -> winRound(player));
    }

    private void winRound(Player player) {
        if (activeChallenge == null) {
            return;
        }
        // Elapsed time must be read before clearRound resets roundStartedAt to zero.
        long millis = System.currentTimeMillis() - roundStartedAt;
        String answer = activeChallenge.answer();
        clearRound();
        statsStore.recordWin(player, millis);
        playSound(player, plugin.getConfig().getString("round.win-sound", "ENTITY_PLAYER_LEVELUP"));
        // %time% is shown in seconds with two decimals and a dot separator, so 3456 ms shows as
        // 3.46.
        plugin.broadcast(plugin.message("win")
                .replace("%player%", player.getName())
                .replace("%time%", String.format(Locale.US, "%.2f", millis / 1000.0))
                .replace("%answer%", answer));
        runRewards(player);
    }

    private void timeoutRound() {
        if (activeChallenge == null) {
            return;
        }
        String answer = activeChallenge.answer();
        clearRound();
        plugin.broadcast(plugin.message("timeout").replace("%answer%", answer));
    }

    /**
     * Win, timeout and stop all end here; cancelling the timeout task stops it from firing for a
     * round that has already ended.
     */
    private void clearRound() {
        activeChallenge = null;
        roundStartedAt = 0L;
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    private void broadcastRound(Challenge challenge) {
        // Shows the same configured answer time that startRound uses for the timeout.
        long seconds = TimeParser.seconds(plugin.getConfig(), "round.answer-time", "round.answer-time-seconds", 25L);
        // Replacements are passed as placeholder and value pairs.
        plugin.broadcastConfigured("messages.round-start", "%type%", displayName(challenge.type()), "%prompt%", challenge.prompt(), "%hint%", challenge.hint(), "%time%", String.valueOf(seconds));
        for (Player player : Bukkit.getOnlinePlayers()) {
            playSound(player, plugin.getConfig().getString("round.broadcast-sound", "BLOCK_NOTE_BLOCK_PLING"));
        }
    }

    private void runRewards(Player player) {
        if (!plugin.getConfig().getBoolean("rewards.enabled", true)) {
            return;
        }
        for (String command : plugin.getConfig().getStringList("rewards.commands")) {
            // Each reward command runs as the console, with %player% replaced by the winner's
            // name.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%player%", player.getName()));
        }
    }

    /**
     * An unknown sound name makes valueOf throw IllegalArgumentException; it is ignored, so a bad
     * config value only silences the sound.
     */
    private void playSound(Player player, String soundName) {
        try {
            Sound sound = Sound.valueOf(soundName.toUpperCase(Locale.ROOT));
            player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Trims, collapses whitespace runs into one space and lowercases; null becomes empty.
     */
    private String normalize(String value) {
        return value == null ? "" : value.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    private String displayName(ChallengeType type) {
        return switch (type) {
            case TYPING -> "Typing Race";
            case MATH -> "Quick Math";
            case UNSCRAMBLE -> "Unscramble";
            case TRIVIA -> "Trivia";
            case REVERSE -> "Reverse Text";
            case WORD_COUNT -> "Word Count";
            case SEQUENCE -> "Number Sequence";
        };
    }
}
