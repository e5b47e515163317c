/*
 * Declares how callers open the data feature's screens from a Context; every method takes
 * navigation options that default to a new NavOptions().
 */
package com.brivirio.billiard.feature.data.api

import android.content.Context
import com.brivirio.billiard.core.navigation.NavOptions

interface DataEntry {

    /**
     * Tournament arguments are already checked when TournamentDataOpenArgs is built, before this
     * call.
     */
    fun openTournamentData(
        context: Context,
        args: TournamentDataOpenArgs,
        options: NavOptions = NavOptions()
    )

    fun openOfficialPlayerRanking(
        context: Context,
        options: NavOptions = NavOptions()
    )

    fun openSearch(
        context: Context,
        options: NavOptions = NavOptions()
    )

    fun openPlayerProfile(
        context: Context,
        playerId: String,
        options: NavOptions = NavOptions()
    )
}
