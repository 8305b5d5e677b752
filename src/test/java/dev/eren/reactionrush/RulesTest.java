/*
 * Checks rules without playing rounds: that each challenge type's answer fits its prompt, how
 * TimeParser reads durations, and that the YAML and SQLite stats stores rank players alike. The
 * challenge test changes the live plugin config between draws, and the factory picks the change up
 * on the next randomChallenge. Each type is drawn 50 times to cover varied draws.
 */
package dev.eren.reactionrush;

import static dev.eren.reactionrush.TestServer.onlyType;
import static dev.eren.reactionrush.TestServer.seedStats;
import static dev.eren.reactionrush.TestServer.start;
import static dev.eren.reactionrush.TestServer.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class RulesTest {
    /**
     * Matches prompts such as "12 x 3": two whole numbers around +, - or x. Inside the switch
     * below, the case label MATH is the ChallengeType constant, while MATH.matcher uses this
     * pattern.
     */
    private static final Pattern MATH = Pattern.compile("(\\d+) ([-+x]) (\\d+)");

    @TempDir
    Path folder;

    @Test
    void eachChallengeAnswerFitsItsPrompt() throws Exception {
        ReactionRushPlugin plugin = (ReactionRushPlugin) start(folder).plugin();
        ChallengeFactory factory = new ChallengeFactory(plugin);
        for (String type : TestServer.TYPES) {
            plugin.getConfig().set("challenge-types", onlyType(type));
            for (int round = 0; round < 50; round++) {
                Challenge challenge = factory.randomChallenge();
                // Keeps the text after the first &e colour code, where the puzzle starts; trivia
                // below compares the whole prompt instead.
                String shown = challenge.prompt().substring(challenge.prompt().indexOf("&e") + 2);
                String answer = challenge.answer();
                switch (challenge.type()) {
                    case MATH -> {
                        Matcher sum = MATH.matcher(shown);
                        assertTrue(sum.matches());
                        int left = Integer.parseInt(sum.group(1));
                        int right = Integer.parseInt(sum.group(3));
                        // Subtraction can give a negative answer such as "-4", which
                        // String.valueOf writes with its sign.
                        int expected = switch (sum.group(2)) {
                            case "+" -> left + right;
                            case "-" -> left - right;
                            default -> left * right;
                        };
                        assertEquals(String.valueOf(expected), answer);
                    }
                    case REVERSE -> assertEquals(answer, new StringBuilder(shown).reverse().toString());
                    // Runs of whitespace count as one gap, so "a  b c" gives 3.
                    case WORD_COUNT -> assertEquals(String.valueOf(shown.trim().split("\\s+").length), answer);
                    case SEQUENCE -> {
                        // Drops the trailing ", ?" and reads the shown terms; the next term of the
                        // arithmetic run is the fourth term plus the step, e.g. 2, 5, 8, 11 gives
                        // 11 + 5 - 2 = 14.
                        int[] numbers = Arrays.stream(shown.replace(", ?", "").split(", ")).mapToInt(Integer::parseInt).toArray();
                        assertEquals(String.valueOf(numbers[3] + numbers[1] - numbers[0]), answer);
                    }
                    case UNSCRAMBLE -> {
                        assertTrue(plugin.getConfig().getStringList("unscramble-words").contains(answer));
                        // Sorting the letters of both sides makes an anagram compare equal.
                        assertEquals(sorted(answer), sorted(shown));
                    }
                    case TRIVIA -> assertTrue(plugin.getConfig().getMapList("trivia").stream()
                            .anyMatch(entry -> entry.get("question").equals(challenge.prompt()) && entry.get("answer").equals(answer)));
                    case TYPING -> assertEquals("Gold Rush", shown);
                }
                // The config key of a type is its enum name lower-cased with _ as -, so WORD_COUNT
                // is word-count.
                assertEquals(type, challenge.type().name().toLowerCase().replace('_', '-'));
            }
        }
        plugin.getConfig().set("challenge-types", onlyType("none"));
        assertEquals(ChallengeType.TYPING, factory.randomChallenge().type());
    }

    @Test
    void timeParserReadsDurationsElseTheLegacySeconds() {
        assertEquals(90L, TimeParser.parseSeconds("90"));
        assertEquals(90L, TimeParser.parseSeconds("1m30s"));
        assertEquals(5400L, TimeParser.parseSeconds("1h 30m"));
        for (String invalid : List.of("5x", "", "0")) {
            assertEquals(-1L, TimeParser.parseSeconds(invalid));
        }
        FileConfiguration config = YamlConfiguration.loadConfiguration(new File("missing.yml"));
        config.set("interval", "5x");
        config.set("interval-seconds", 7);
        // 5x does not parse, so the legacy interval-seconds value 7 is returned rather than the
        // 180 default.
        assertEquals(7L, TimeParser.seconds(config, "interval", "interval-seconds", 180L));
        config.set("interval-seconds", 0);
        // A legacy value of 0 comes back as 1.
        assertEquals(1L, TimeParser.seconds(config, "interval", "interval-seconds", 180L));
    }

    @Test
    void leaderboardOrderIsTheSameInBothStores() throws Exception {
        // More wins first, then the faster best time (none counts as slowest), then the name.
        seedStats(folder, "Dan", 2, 0, "Ann", 2, 500, "eve", 2, 300, "Cat", 2, 300, "Bob", 3, 900, "Zed", 0, 0);
        // Bob leads on 3 wins; Cat and eve tie on 2 wins and 300 ms, so the name decides; Ann's
        // 500 ms beats Dan's missing time; Zed with no wins is left out.
        List<String> expected = List.of("Bob", "Cat", "eve", "Ann", "Dan");
        StandInServer yaml = start(folder);
        assertEquals(expected, store(yaml).top(10).stream().map(StatsEntry::name).toList());
        yaml.stop();
        // Started on the same folder, the SQLite store takes its rows from the seeded stats.yml.
        StandInServer sqlite = start(folder, "storage.type", "SQLITE");
        assertEquals(expected, store(sqlite).top(10).stream().map(StatsEntry::name).toList());
    }

    private static String sorted(String text) {
        char[] chars = text.toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }
}
