/*
 * Looks up each feature module's navigation entry at the moment it is read, and falls back to a
 * do-nothing object when no provider supplies one. Each property getter hands a name, a provider
 * lambda and a fallback to resolveOrFallback. The lambda runs on every read, so nothing is cached
 * and a provider that appears later is used on the next access. The set of logged names is the
 * only shared state, and it only limits logging. The fallbacks are private data objects whose
 * methods return Unit, except the mine root opener, which must return a String.
 */
package com.brivirio.billiard.navigation

import android.content.Context
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.navigation.NavOptions
import com.brivirio.billiard.feature.auth.api.AuthEntry
import com.brivirio.billiard.feature.auth.api.AuthEntryProvider
import com.brivirio.billiard.feature.auth.api.AuthOpenArgs
import com.brivirio.billiard.feature.data.api.DataEntry
import com.brivirio.billiard.feature.data.api.DataEntryProvider
import com.brivirio.billiard.feature.data.api.TournamentDataOpenArgs
import com.brivirio.billiard.feature.match.api.MatchDetailArgs
import com.brivirio.billiard.feature.match.api.MatchEntry
import com.brivirio.billiard.feature.match.api.MatchEntryProvider
import com.brivirio.billiard.feature.mine.api.AgreementPolicyOpenArgs
import com.brivirio.billiard.feature.mine.api.MineEntry
import com.brivirio.billiard.feature.mine.api.MineEntryProvider
import com.brivirio.billiard.feature.mine.api.MineOpenArgs
import com.brivirio.billiard.feature.news.api.NewsCommentRepliesArgs
import com.brivirio.billiard.feature.news.api.NewsDetailArgs
import com.brivirio.billiard.feature.news.api.NewsEntry
import com.brivirio.billiard.feature.news.api.NewsEntryProvider
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * App 级稳定入口查找器。
 *
 * 当缺少 Provider 时返回 no-op 实现，并对每个入口只输出一次告警。
 */
object ApiEntries {
    private const val TAG = "ApiEntries"
    /**
     * Backed by a ConcurrentHashMap, so when several threads read the same missing entry at once,
     * only one add call returns true. Names are never removed, so each name is warned about at
     * most once for the life of the process.
     */
    private val missingEntryLogged = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    /**
     * Custom getter with no backing field, so every read calls MatchEntryProvider.find() again;
     * the other four properties work the same way.
     */
    val match: MatchEntry
        get() = resolveOrFallback(
            name = "MatchEntry",
            provider = { MatchEntryProvider.find() },
            fallback = EmptyMatchEntry,
        )

    val data: DataEntry
        get() = resolveOrFallback(
            name = "DataEntry",
            provider = { DataEntryProvider.find() },
            fallback = EmptyDataEntry,
        )

    val news: NewsEntry
        get() = resolveOrFallback(
            name = "NewsEntry",
            provider = { NewsEntryProvider.find() },
            fallback = EmptyNewsEntry,
        )

    val auth: AuthEntry
        get() = resolveOrFallback(
            name = "AuthEntry",
            provider = { AuthEntryProvider.find() },
            fallback = EmptyAuthEntry,
        )

    val mine: MineEntry
        get() = resolveOrFallback(
            name = "MineEntry",
            provider = { MineEntryProvider.find() },
            fallback = EmptyMineEntry,
        )

    /**
     * Generic over the entry interface so that one routine serves all five properties. The name is
     * used only as the log key and in the message, so two properties passing the same name would
     * share a single warning.
     */
    private fun <T> resolveOrFallback(
        name: String,
        provider: () -> T?,
        fallback: T,
    ): T {
        val resolved = provider()
        // A non-null provider result is always returned as is and never touches the logged set.
        if (resolved != null) return resolved

        // add returns false for a name already present. For example, the first read of a missing
        // "DataEntry" logs a warning, and every later read returns EmptyDataEntry silently.
        if (missingEntryLogged.add(name)) {
            AppLogger.w(TAG, "$name is not registered. Using no-op fallback.")
        }
        return fallback
    }

    /**
     * Every method ignores its arguments and returns Unit, so a navigation call to a missing
     * feature does nothing and throws nothing.
     */
    private data object EmptyMatchEntry : MatchEntry {
        override fun openDetail(
            context: Context,
            args: MatchDetailArgs,
            options: NavOptions,
        ) = Unit
    }

    private data object EmptyDataEntry : DataEntry {
        override fun openTournamentData(
            context: Context,
            args: TournamentDataOpenArgs,
            options: NavOptions,
        ) = Unit

        override fun openPlayerProfile(
            context: Context,
            playerId: String,
            options: NavOptions,
        ) = Unit

        override fun openSearch(
            context: Context,
            options: NavOptions,
        ) = Unit

        override fun openOfficialPlayerRanking(
            context: Context,
            options: NavOptions,
        ) = Unit
    }

    private data object EmptyNewsEntry : NewsEntry {
        override fun openDetail(
            context: Context,
            args: NewsDetailArgs,
            options: NavOptions,
        ) = Unit

        override fun openVideoPlayer(
            context: Context,
            contentId: String,
            videoUrl: String,
            startPosition: Long,
            playerName: String,
            options: NavOptions,
        ) = Unit

        override fun openCommentReplies(
            context: Context,
            args: NewsCommentRepliesArgs,
            options: NavOptions,
        ) = Unit
    }

    private data object EmptyAuthEntry : AuthEntry {
        override fun open(
            context: Context,
            args: AuthOpenArgs,
            options: NavOptions,
        ) = Unit

        override fun openAccountDeletion(
            context: Context,
            options: NavOptions,
        ) = Unit
    }

    private data object EmptyMineEntry : MineEntry {
        override fun openRoot(
            args: MineOpenArgs,
            options: NavOptions,
        ): String {
            // MineEntry.openRoot returns a String, so a plain Unit no-op is not possible here;
            // callers get the fixed value "mine" instead.
            return "mine"
        }

        override fun openAgreementPolicy(
            context: Context,
            args: AgreementPolicyOpenArgs,
            options: NavOptions,
        ) = Unit
    }
}
