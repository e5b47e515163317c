/*
 * The three states a tournament list item can take.
 */
package com.brivirio.billiard.feature.data.ui.vm

enum class TournamentListItemStatus {
    InProgress,
    Upcoming,
    Finished,
}
