/*
 * Gives the match id that openDetail opens, taken from the args' matchId.
 */
@file:JvmName("MatchNavigatorKt")

package com.brivirio.billiard.feature.match.navigation

import com.brivirio.billiard.feature.match.api.MatchDetailArgs

fun MatchDetailArgs.destinationMatchId(): String = matchId
