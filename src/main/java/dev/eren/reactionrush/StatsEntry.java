/*
 * Pairs a player's UUID and stored name with their stats for leaderboard listings.
 */
package dev.eren.reactionrush;

import java.util.UUID;

record StatsEntry(UUID uuid, String name, PlayerStats stats) {
}
