/*
 * Orders chat messages so that those with a positive imSequence come before those without one.
 */
package com.brivirio.billiard.core.data.repository

private class ImSequencePresenceComparator<T> : Comparator<T> {
    /**
     * Maps each message to a key of 0 or 1, so imSequence 5 against 0 compares 0 with 1 and
     * returns a negative result.
     */
    override fun compare(a: T, b: T): Int =
        compareValues(
            if ((a as MatchChatMessage).imSequence > 0L) 0 else 1,
            if ((b as MatchChatMessage).imSequence > 0L) 0 else 1
        )
}
