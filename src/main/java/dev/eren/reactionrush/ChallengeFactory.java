/*
 * Builds a random Challenge for each round from the plugin's live configuration. randomChallenge
 * collects the enabled kinds from the challenge-types switches and picks one with equal odds. It
 * then hands off to a per-kind builder that reads its own word or question list, falling back to a
 * built-in value when the list is empty. Every builder returns prompt text with '&' color codes,
 * the exact answer string that GameManager compares chat against, and a hint. One Random instance
 * serves all picks and shuffles.
 */
package dev.eren.reactionrush;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.bukkit.configuration.file.FileConfiguration;

final class ChallengeFactory {
    private final ReactionRushPlugin plugin;
    private final Random random = new Random();

    ChallengeFactory(ReactionRushPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The switch has no default, so adding a ChallengeType constant stops this from compiling
     * until a case is added; enabledTypes also needs a matching config check for the new kind.
     */
    Challenge randomChallenge() {
        List<ChallengeType> enabled = enabledTypes();
        ChallengeType type = enabled.get(random.nextInt(enabled.size()));
        return switch (type) {
            case TYPING -> typing();
            case MATH -> math();
            case UNSCRAMBLE -> unscramble();
            case TRIVIA -> trivia();
            case REVERSE -> reverse();
            case WORD_COUNT -> wordCount();
            case SEQUENCE -> sequence();
        };
    }

    /**
     * Config is read on each call, so a reload changes the mix from the next round on, and every
     * switch defaults to on. If all are off, TYPING is added so randomChallenge never calls
     * nextInt(0), which would throw.
     */
    private List<ChallengeType> enabledTypes() {
        FileConfiguration config = plugin.getConfig();
        List<ChallengeType> types = new ArrayList<>();
        if (config.getBoolean("challenge-types.typing", true)) {
            types.add(ChallengeType.TYPING);
        }
        if (config.getBoolean("challenge-types.math", true)) {
            types.add(ChallengeType.MATH);
        }
        if (config.getBoolean("challenge-types.unscramble", true)) {
            types.add(ChallengeType.UNSCRAMBLE);
        }
        if (config.getBoolean("challenge-types.trivia", true)) {
            types.add(ChallengeType.TRIVIA);
        }
        if (config.getBoolean("challenge-types.reverse", true)) {
            types.add(ChallengeType.REVERSE);
        }
        if (config.getBoolean("challenge-types.word-count", true)) {
            types.add(ChallengeType.WORD_COUNT);
        }
        if (config.getBoolean("challenge-types.sequence", true)) {
            types.add(ChallengeType.SEQUENCE);
        }
        if (types.isEmpty()) {
            types.add(ChallengeType.TYPING);
        }
        return types;
    }

    private Challenge typing() {
        String phrase = pick(plugin.getConfig().getStringList("typing-prompts"), "diamond rush");
        return new Challenge(ChallengeType.TYPING, "Type this phrase exactly: &e" + phrase, phrase, "Copy the phrase into chat.");
    }

    /**
     * Addition, subtraction and multiplication have equal odds. Left is 5–49 and right is 3–32, so
     * subtraction can go negative: 7 - 30 gives the answer -23. Multiplication uses smaller
     * factors of 2–12.
     */
    private Challenge math() {
        int left = 5 + random.nextInt(45);
        int right = 3 + random.nextInt(30);
        int mode = random.nextInt(3);
        return switch (mode) {
            case 0 -> new Challenge(ChallengeType.MATH, "Solve: &e" + left + " + " + right, String.valueOf(left + right), "Only type the number.");
            case 1 -> new Challenge(ChallengeType.MATH, "Solve: &e" + left + " - " + right, String.valueOf(left - right), "Only type the number.");
            default -> {
                int smallLeft = 2 + random.nextInt(11);
                int smallRight = 2 + random.nextInt(11);
                yield new Challenge(ChallengeType.MATH, "Solve: &e" + smallLeft + " x " + smallRight, String.valueOf(smallLeft * smallRight), "Only type the number.");
            }
        };
    }

    /**
     * The word is lowercased before scrambling, so the shown letters and the expected answer share
     * case.
     */
    private Challenge unscramble() {
        String answer = pick(plugin.getConfig().getStringList("unscramble-words"), "minecraft").toLowerCase(Locale.ROOT);
        String scrambled = scramble(answer);
        return new Challenge(ChallengeType.UNSCRAMBLE, "Unscramble this word: &e" + scrambled, answer, "Use the same letters in the correct order.");
    }

    /**
     * An empty list yields a built-in question. Within a chosen entry, a missing question or
     * answer key is replaced on its own by a built-in value. Values pass through String.valueOf,
     * so a numeric answer such as 64 becomes "64".
     */
    private Challenge trivia() {
        List<Map<?, ?>> entries = plugin.getConfig().getMapList("trivia");
        if (entries.isEmpty()) {
            return new Challenge(ChallengeType.TRIVIA, "What mob explodes near players?", "creeper", "Answer the question in chat.");
        }
        Map<?, ?> entry = entries.get(random.nextInt(entries.size()));
        Object questionValue = entry.get("question");
        Object answerValue = entry.get("answer");
        String question = questionValue == null ? "What item is used to tame wolves?" : String.valueOf(questionValue);
        String answer = answerValue == null ? "bone" : String.valueOf(answerValue);
        return new Challenge(ChallengeType.TRIVIA, question, answer, "Answer the question in chat.");
    }

    /**
     * The player sees the lowercased text backwards and must type it forwards: gold rush is shown
     * as hsur dlog.
     */
    private Challenge reverse() {
        String answer = pick(plugin.getConfig().getStringList("reverse-prompts"), "gold rush").toLowerCase(Locale.ROOT);
        String reversed = new StringBuilder(answer).reverse().toString();
        return new Challenge(ChallengeType.REVERSE, "Reverse this text: &e" + reversed, answer, "Type the original text.");
    }

    private Challenge wordCount() {
        String sentence = pick(plugin.getConfig().getStringList("word-count-sentences"), "the quick miner found rare diamonds");
        // Counts runs of non-whitespace after trimming, so "  a  b " gives 2. The empty check
        // comes first because splitting an empty string returns one element.
        int words = sentence.trim().isEmpty() ? 0 : sentence.trim().split("\\s+").length;
        return new Challenge(ChallengeType.WORD_COUNT, "Count the words: &e" + sentence, String.valueOf(words), "Only type the number of words.");
    }

    /**
     * Arithmetic progression with start 1–8 and step 2–9. With start 3 and step 4, the prompt
     * shows 3, 7, 11, 15 and the answer is 19.
     */
    private Challenge sequence() {
        int start = 1 + random.nextInt(8);
        int step = 2 + random.nextInt(8);
        int first = start;
        int second = start + step;
        int third = start + (step * 2);
        int fourth = start + (step * 3);
        int answer = start + (step * 4);
        String prompt = "What comes next: &e" + first + ", " + second + ", " + third + ", " + fourth + ", ?";
        return new Challenge(ChallengeType.SEQUENCE, prompt, String.valueOf(answer), "Find the pattern and type the next number.");
    }

    /**
     * Shuffles up to five times until the result differs from the word ignoring case. A word whose
     * letters are all the same, such as a single letter, comes back unchanged.
     */
    private String scramble(String word) {
        List<Character> chars = new ArrayList<>();
        for (char character : word.toCharArray()) {
            chars.add(character);
        }
        for (int attempt = 0; attempt < 5; attempt++) {
            Collections.shuffle(chars, random);
            StringBuilder builder = new StringBuilder();
            chars.forEach(builder::append);
            String result = builder.toString();
            if (!result.equalsIgnoreCase(word)) {
                return result;
            }
        }
        return word;
    }

    /**
     * A null or empty list gives the fallback; otherwise each element has equal odds.
     */
    private String pick(List<String> values, String fallback) {
        if (values == null || values.isEmpty()) {
            return fallback;
        }
        return values.get(random.nextInt(values.size()));
    }
}
