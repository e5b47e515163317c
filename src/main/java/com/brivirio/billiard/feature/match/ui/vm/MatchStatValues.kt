/*
 * Turns a career stat comparison into rows for the match detail screen. The two players are first
 * paired with the match's left and right sides. The game type then picks one of two fixed lists of
 * ten stats. Each stat is formatted as text, and the side with the larger number is marked for
 * highlight. An empty list comes back when no stat has a value on either side.
 */
package com.brivirio.billiard.feature.match.ui.vm

import androidx.annotation.StringRes
import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchPlayerStatComparison
import com.brivirio.billiard.core.data.repository.MatchPlayerStatGameType
import com.brivirio.billiard.core.data.repository.MatchStatHighlight
import com.brivirio.billiard.feature.match.R

/**
 * Raw values before formatting, kept as Number? so stats of any numeric type share one formatting
 * and comparison path.
 */
private data class MatchStatValues(
    val id: String,
    @StringRes val labelResId: Int,
    val leftValue: Number?,
    val rightValue: Number?,
)

/**
 * Career rows of the two players, left and right as in [detail] (matched by player id, else by
 * list order). The larger value is highlighted; a missing value shows as "-".
 */
internal fun MatchPlayerStatComparison.toUiRows(detail: MatchDetail): List<MatchPlayerStatUiRow> {
    /**
     * Left is the entry whose id matches the match's left player, else the first entry, and null
     * when players is empty.
     */
    val left = players.firstOrNull { it.playerId == detail.leftPlayer.playerId } ?: players.getOrNull(0)
    /**
     * The !== identity check keeps one entry from filling both sides, as when both ids match the
     * same entry or the list has one entry. With a single matched entry, right ends up null.
     */
    val right = players.firstOrNull { it.playerId == detail.rightPlayer.playerId && it !== left }
        ?: players.firstOrNull { it !== left }
    /**
     * Only ChineseNineBall reads nineBallCareer; every other game type, known or not, falls into
     * the eightBallCareer branch.
     */
    val values = if (gameType == MatchPlayerStatGameType.ChineseNineBall) {
        val l = left?.nineBallCareer
        val r = right?.nineBallCareer
        listOf(
            MatchStatValues("event_count", R.string.match_detail_stat_event_count, l?.eventCount, r?.eventCount),
            MatchStatValues("match_count", R.string.match_detail_stat_match_count, l?.battleCount, r?.battleCount),
            MatchStatValues("wins", R.string.match_detail_stat_wins, l?.wins, r?.wins),
            MatchStatValues("frame_count", R.string.match_detail_stat_frame_count, l?.frameCount, r?.frameCount),
            MatchStatValues("frame_wins", R.string.match_detail_stat_frame_wins, l?.frameWins, r?.frameWins),
            MatchStatValues("big_gold", R.string.match_detail_stat_big_gold, l?.bigGold, r?.bigGold),
            MatchStatValues("small_gold", R.string.match_detail_stat_small_gold, l?.smallGold, r?.smallGold),
            MatchStatValues("fouls", R.string.match_detail_stat_fouls, l?.fouls, r?.fouls),
            MatchStatValues("missed_opportunity", R.string.match_detail_stat_missed_opportunity, l?.missedOpportunity, r?.missedOpportunity),
            MatchStatValues("championships", R.string.match_detail_stat_championships, l?.championships, r?.championships),
        )
    } else {
        val l = left?.eightBallCareer
        val r = right?.eightBallCareer
        listOf(
            MatchStatValues("match_count", R.string.match_detail_stat_match_count, l?.battleCount, r?.battleCount),
            MatchStatValues("wins", R.string.match_detail_stat_wins, l?.wins, r?.wins),
            MatchStatValues("losses", R.string.match_detail_stat_losses, l?.losses, r?.losses),
            MatchStatValues("duration", R.string.match_detail_stat_duration, l?.duration, r?.duration),
            MatchStatValues("score", R.string.match_detail_stat_score, l?.score, r?.score),
            MatchStatValues("clearance", R.string.match_detail_stat_clearance, l?.clearance, r?.clearance),
            MatchStatValues("run_clear", R.string.match_detail_stat_run_clear, l?.runClear, r?.runClear),
            MatchStatValues("championships", R.string.match_detail_stat_championships, l?.championships, r?.championships),
            MatchStatValues("highest_win_streak", R.string.match_detail_stat_highest_win_streak, l?.highestWinStreak, r?.highestWinStreak),
            MatchStatValues("highest_consecutive_championships", R.string.match_detail_stat_highest_consecutive_championships, l?.highestConsecutiveChampionships, r?.highestConsecutiveChampionships),
        )
    }
    // Nothing to compare when neither player has any value.
    if (values.all { it.leftValue == null && it.rightValue == null }) return emptyList()
    /**
     * Each row keeps the order and id of its stat, so ids repeat across the two lists but stay
     * unique within one.
     */
    return values.map { v ->
        val l = v.leftValue?.toDouble()
        // Both sides are compared as Double, so values of different numeric types still compare,
        // for example 3 and 3.0 count as a tie.
        val r = v.rightValue?.toDouble()
        MatchPlayerStatUiRow(
            id = v.id,
            labelResId = v.labelResId,
            leftValue = v.leftValue?.toString() ?: "-",
            rightValue = v.rightValue?.toString() ?: "-",
            highlight = when {
                // A missing side or a tie gets no highlight: left 12 against right 7 gives Left,
                // while 5 against null stays None.
                l == null || r == null || l == r -> MatchStatHighlight.None
                l > r -> MatchStatHighlight.Left
                else -> MatchStatHighlight.Right
            },
        )
    }
}
