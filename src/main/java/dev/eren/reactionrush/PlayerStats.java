/*
 * Immutable win count and fastest win time in milliseconds.
 */
package dev.eren.reactionrush;

record PlayerStats(int wins, long bestMillis) {
    PlayerStats recordWin(long millis) {
        // A best of zero or less means no win yet, so best 0 followed by a 4200 ms win becomes
        // 4200.
        long nextBest = bestMillis <= 0 ? millis : Math.min(bestMillis, millis);
        return new PlayerStats(wins + 1, nextBest);
    }
}
