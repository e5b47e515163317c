/*
 * Coordinates boolean toggles per key so that each key has at most one request running and the
 * last wanted state wins. toggle flips the wanted state and reports whether to start a request.
 * onSuccess stores the server's answer and says whether another request is needed. onFailure drops
 * the entry and returns the last confirmed state for rollback. An entry lives from the first
 * toggle until a success that matches the wanted state, a failure, or clear.
 */
package com.brivirio.billiard.feature.news.ui.vm

// Tracks per-key toggles so only one request runs at a time and the last desired state wins.
internal class LatestDesiredToggleCoordinator<K> {
    private data class Entry(
        var confirmedState: Boolean,
        var desiredState: Boolean,
        var requestInFlight: Boolean
    )

    private val entries = mutableMapOf<K, Entry>()

    data class ToggleDecision(
        val desiredState: Boolean,
        val shouldStartRequest: Boolean
    )

    data class SuccessDecision(
        val desiredState: Boolean,
        val shouldContinue: Boolean
    )

    fun toggle(key: K, displayedState: Boolean): ToggleDecision {
        /**
         * On the first toggle, the entry is seeded from the state shown on screen, so both
         * confirmed and desired start equal.
         */
        val entry = entries.getOrPut(key) {
            Entry(
                confirmedState = displayedState,
                desiredState = displayedState,
                requestInFlight = false
            )
        }
        entry.desiredState = !entry.desiredState
        /**
         * While a request is in flight, a toggle only changes desiredState. For example, shown
         * false: the first toggle wants true and starts a request; a second toggle wants false and
         * starts nothing.
         */
        val shouldStartRequest = !entry.requestInFlight
        if (shouldStartRequest) {
            entry.requestInFlight = true
        }
        return ToggleDecision(
            desiredState = entry.desiredState,
            shouldStartRequest = shouldStartRequest
        )
    }

    fun desiredState(key: K): Boolean? = entries[key]?.desiredState

    /**
     * A request always asks for the opposite of the confirmed state. Null means the key has no
     * entry.
     */
    fun expectedRequestState(key: K): Boolean? = entries[key]?.let { !it.confirmedState }

    fun onSuccess(key: K, serverState: Boolean): SuccessDecision? {
        val entry = entries[key] ?: return null
        entry.confirmedState = serverState
        // Another request is needed if the user toggled again while this one was running.
        val shouldContinue = entry.desiredState != serverState
        if (!shouldContinue) {
            entries.remove(key)
        }
        return SuccessDecision(
            desiredState = entry.desiredState,
            shouldContinue = shouldContinue
        )
    }

    /**
     * Null when no entry exists; otherwise the confirmed state to roll the UI back to.
     */
    fun onFailure(key: K): Boolean? = entries.remove(key)?.confirmedState

    fun clear() {
        entries.clear()
    }
}
