/*
 * Holds one round's type, displayed prompt, expected answer and hint text.
 */
package dev.eren.reactionrush;

record Challenge(ChallengeType type, String prompt, String answer, String hint) {
}
