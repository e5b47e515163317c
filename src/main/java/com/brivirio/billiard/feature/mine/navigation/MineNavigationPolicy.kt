/*
 * Decides which "mine" entries need a signed-in user: an entry type counts as login-only when it
 * is in a fixed set, and any type outside that set is treated as open.
 */
package com.brivirio.billiard.feature.mine.navigation

import com.brivirio.billiard.core.data.repository.MineEntryType

object MineNavigationPolicy {

    private val loginRequiredEntries = setOf(
        MineEntryType.History,
        MineEntryType.Following,
        MineEntryType.Booking,
        MineEntryType.Comments,
        MineEntryType.Invite,
        MineEntryType.Feedback
    )

    fun requiresLogin(type: MineEntryType): Boolean {
        return type in loginRequiredEntries
    }
}
