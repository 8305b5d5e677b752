// Stand-in for the server API: the static front onto the running stand-in server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

public final class Bukkit {
    private static StandInServer server;

    private Bukkit() {}

    /**
     * Replaces any server already set, so each test may start a new one; the real setter throws
     * once a server is set.
     */
    public static void setServer(StandInServer running) {
        server = running;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.onlinePlayers();
    }

    public static CommandSender getConsoleSender() {
        return server.console;
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        return server.offlinePlayer(name);
    }

    public static void broadcastMessage(String message) {
        server.console.sendMessage(message);
        for (Player player : server.onlinePlayers()) {
            player.sendMessage(message);
        }
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatch(sender, commandLine);
    }
}
