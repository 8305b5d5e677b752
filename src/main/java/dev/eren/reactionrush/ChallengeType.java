/*
 * Lists the seven round kinds the factory can generate.
 */
package dev.eren.reactionrush;

enum ChallengeType {
    TYPING,
    MATH,
    UNSCRAMBLE,
    TRIVIA,
    REVERSE,
    WORD_COUNT,
    SEQUENCE
}
