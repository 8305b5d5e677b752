// Stand-in for PlaceholderAPI: the base of a set of placeholders under one identifier.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** The value for %identifier_params%, or null when the expansion has none. */
    public abstract String onRequest(OfflinePlayer player, String params);

    public boolean persist() {
        return false;
    }

    /** Records the expansion under its identifier, in place of any with the same identifier. */
    public boolean register() {
        return PlaceholderAPI.registerExpansion(this);
    }
}
