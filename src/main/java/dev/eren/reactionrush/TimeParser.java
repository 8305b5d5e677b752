/*
 * Converts duration settings made of number and unit pairs, such as 1h 30m, into whole seconds.
 * seconds prefers the duration path and falls back to a plain-seconds setting, clamped to at least
 * 1, when the duration is missing, unparsable or zero.
 */
package dev.eren.reactionrush;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.FileConfiguration;

final class TimeParser {

    private static final Pattern PART_PATTERN = Pattern.compile("(\\d+)\\s*([smhd]?)", Pattern.CASE_INSENSITIVE);

    private TimeParser() {}

    static long seconds(FileConfiguration config, String durationPath, String legacySecondsPath, long fallbackSeconds) {
        String configured = config.getString(durationPath, "");
        long parsed = parseSeconds(configured);
        if (parsed > 0) {
            return parsed;
        }
        return Math.max(1L, config.getLong(legacySecondsPath, fallbackSeconds));
    }

    static long parseSeconds(String value) {
        if (value == null || value.isBlank()) {
            return -1L;
        }

        String normalized = value.trim().toLowerCase(Locale.ROOT);
        long total = 0L;
        int matchedCharacters = 0;
        Matcher matcher = PART_PATTERN.matcher(normalized);
        while (matcher.find()) {
            String amountText = matcher.group(1);
            String unit = matcher.group(2);
            long amount;
            try {
                amount = Long.parseLong(amountText);
            } catch (NumberFormatException ignored) {
                // A digit run too long for a long makes the whole value invalid.
                return -1L;
            }
            total += switch (unit) {
                case "m" -> amount * 60L;
                case "h" -> amount * 3600L;
                case "d" -> amount * 86400L;
                // A bare number counts as seconds, and m means minutes.
                default -> amount;
            };
            matchedCharacters += matcher.group(0).replace(" ", "").length();
        }

        int meaningfulCharacters = normalized.replace(" ", "").length();
        // Every non-space character must belong to a match: 1h 30m matches 1h and 30m, covers all
        // 5 characters and gives 3600 + 1800 = 5400, while 5x matches only 5 and returns -1; a
        // zero total also returns -1.
        return matchedCharacters == meaningfulCharacters && total > 0L ? total : -1L;
    }
}
