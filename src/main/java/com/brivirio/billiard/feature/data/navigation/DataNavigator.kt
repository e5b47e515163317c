/*
 * Routes the data feature's entry points to their activities: each method builds the target
 * activity's intent, applies the caller's NavOptions and starts it from the given context. Player
 * profile launches first pass through a launch guard, so a request is dropped while another holds
 * it. Tournament data launches add an enter transition when started from an activity.
 */
package com.brivirio.billiard.feature.data.navigation

import android.app.Activity
import android.content.Context

import com.brivirio.billiard.core.navigation.NavOptions
import com.brivirio.billiard.core.navigation.applyNavOptions
import com.brivirio.billiard.feature.data.api.DataEntry
import com.brivirio.billiard.feature.data.api.TournamentDataOpenArgs
import com.brivirio.billiard.feature.data.domain.PlayerProfileAdmissionLaunchGuard
import com.brivirio.billiard.feature.data.ui.activity.ChineseEightBallRankingActivity
import com.brivirio.billiard.feature.data.ui.activity.PlayerPkActivity
import com.brivirio.billiard.feature.data.ui.activity.PlayerProfileAdmissionActivity
import com.brivirio.billiard.feature.data.ui.activity.PlayerRankHistoryActivity
import com.brivirio.billiard.feature.data.ui.activity.SearchActivity
import com.brivirio.billiard.feature.data.ui.activity.TournamentDataActivity
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataArgs

/**
 * 数据模块内部导航器。
 *
 * 负责串联赛事数据、球员详情、搜索、官方排名、PK 和积分走势等页面。
 */
object DataNavigator : DataEntry {
    override fun openSearch(context: Context, options: NavOptions) {
        context.startActivity(SearchActivity.createIntent(context).applyNavOptions(options))
    }

    override fun openPlayerProfile(context: Context, playerId: String, options: NavOptions) {
        // A false result means the guard is already held, so the call returns silently without
        // starting anything; here the options go into createIntent rather than applyNavOptions.
        if (!PlayerProfileAdmissionLaunchGuard.tryAcquire()) return
        try {
            context.startActivity(PlayerProfileAdmissionActivity.createIntent(context, playerId, options))
        } catch (throwable: RuntimeException) {
            PlayerProfileAdmissionLaunchGuard.release()
            throw throwable
        }
    }

    override fun openOfficialPlayerRanking(context: Context, options: NavOptions) {
        context.startActivity(ChineseEightBallRankingActivity.createIntent(context).applyNavOptions(options))
    }

    /**
     * Not part of DataEntry; an empty playerName is the default when the caller has no name.
     */
    fun openPlayerPk(context: Context, playerId: String, playerName: String = "", options: NavOptions = NavOptions()) {
        context.startActivity(PlayerPkActivity.createIntent(context, playerId, playerName).applyNavOptions(options))
    }

    fun openPlayerRankHistory(context: Context, playerId: String, playerName: String = "", avatarUrl: String = "", options: NavOptions = NavOptions()) {
        context.startActivity(PlayerRankHistoryActivity.createIntent(context, playerId, playerName, avatarUrl).applyNavOptions(options))
    }

    override fun openTournamentData(context: Context, args: TournamentDataOpenArgs, options: NavOptions) {
        // TournamentDataOpenArgs is copied field by field into the screen's own
        // TournamentDataArgs.
        context.startActivity((TournamentDataActivity.createIntent(
            context,
            TournamentDataArgs(
                tournamentId = args.tournamentId,
                seriesId = args.seriesId,
                isFinished = args.isFinished
            )
        )).applyNavOptions(options))
        // The transition runs after startActivity and only when context is an Activity; other
        // contexts start the page without it.
        val activity = context as? Activity
        activity?.let { TournamentDataActivity.applyEnterTransition(it) }
    }
}
