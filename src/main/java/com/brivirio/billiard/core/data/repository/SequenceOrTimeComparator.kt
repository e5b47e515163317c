/*
 * Chains a tiebreak after another comparator. It decides the order only when previousComparator
 * returns zero.
 */
package com.brivirio.billiard.core.data.repository

private class SequenceOrTimeComparator<T>(
    private val previousComparator: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previous = previousComparator.compare(a, b)
        if (previous != 0) {
            return previous
        }
        // Uses the imSequence when it is positive and the sentAtSeconds otherwise. For example,
        // sequences 7 and 3 put 3 first, and unsequenced times 100 and 90 put 90 first.
        return compareValues(
            (a as MatchChatMessage).imSequence.takeIf { it > 0L } ?: a.sentAtSeconds,
            (b as MatchChatMessage).imSequence.takeIf { it > 0L } ?: b.sentAtSeconds
        )
    }
}
