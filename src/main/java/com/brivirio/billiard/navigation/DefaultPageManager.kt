/*
 * Turns page-open requests into started screens and reports each outcome as a PageOpenResult. A
 * PageOpenRequest is first resolved into no action, a rejection, an in-app WebView, an external
 * browser, or an in-app page. In-app pages go either to a main tab through MainActivity or to a
 * feature entry looked up from its provider. Every failure path ends in failure, which logs a
 * warning, shows a short toast and returns Failed with the reason. When the context is not an
 * Activity, both the intents and the NavOptions ask for a new task.
 */
package com.brivirio.billiard.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.brivirio.billiard.MainActivity
import com.brivirio.billiard.MainTabDestination
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.core.navigation.InAppMainPage
import com.brivirio.billiard.core.navigation.InAppPage
import com.brivirio.billiard.core.navigation.NavOptions
import com.brivirio.billiard.core.navigation.PageManager
import com.brivirio.billiard.core.navigation.PageOpenFailureReason
import com.brivirio.billiard.core.navigation.PageOpenRequest
import com.brivirio.billiard.core.navigation.PageOpenRequestResolution
import com.brivirio.billiard.core.navigation.PageOpenResult
import com.brivirio.billiard.core.navigation.applyNavOptions
import com.brivirio.billiard.core.navigation.resolve
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.activity.WebViewActivity
import com.brivirio.billiard.feature.auth.api.AuthEntryProvider
import com.brivirio.billiard.feature.auth.api.AuthOpenArgs
import com.brivirio.billiard.feature.data.api.DataEntryProvider
import com.brivirio.billiard.feature.data.api.TournamentDataOpenArgs
import com.brivirio.billiard.feature.match.api.MatchDetailArgs
import com.brivirio.billiard.feature.match.api.MatchEntryProvider
import com.brivirio.billiard.feature.mine.api.AgreementPolicyOpenArgs
import com.brivirio.billiard.feature.mine.api.MineEntryProvider
import com.brivirio.billiard.feature.news.api.NewsDetailArgs
import com.brivirio.billiard.feature.news.api.NewsEntryProvider
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The class holds no fields, so one shared instance can serve every caller without coordination.
 */
@Singleton
class DefaultPageManager @Inject constructor() : PageManager {

    override fun open(
        context: Context,
        request: PageOpenRequest,
    ): PageOpenResult {
        // Each resolution case maps to exactly one result. The InApp case delegates to the page
        // overload below, so in-app pages opened from a request and opened directly follow the
        // same route.
        return when (val resolved = request.resolve()) {
            is PageOpenRequestResolution.NoAction ->
                PageOpenResult.NoAction
            is PageOpenRequestResolution.Rejected ->
                context.failure(resolved.reason, "typeCode=${request.typeCode}, source=${request.source.orEmpty()}")
            is PageOpenRequestResolution.WebView ->
                context.launch("webView, source=${resolved.source.orEmpty()}") {
                    // The WebView intent receives the same NavOptions as feature entries. A caller
                    // without an Activity therefore gets launchInNewTask set here too.
                    WebViewActivity.createIntent(
                        context = context,
                        url = resolved.url,
                        title = resolved.title,
                    ).applyNavOptions(context.navOptions(resolved.source))
                }
            is PageOpenRequestResolution.ExternalBrowser ->
                context.launch("externalBrowser, source=${resolved.source.orEmpty()}") {
                    // Uri.parse does not validate the URL. If no app can handle it, startActivity
                    // throws inside launch, and the result becomes LAUNCH_FAILED instead of a
                    // crash.
                    Intent(Intent.ACTION_VIEW, Uri.parse(resolved.url))
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .also { intent ->
                            if (context !is Activity) {
                                // Starting an activity from a non-Activity context such as the
                                // Application needs FLAG_ACTIVITY_NEW_TASK, otherwise Android
                                // throws.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                        }
                }
            is PageOpenRequestResolution.InApp ->
                open(
                    context = context,
                    page = resolved.page,
                    source = resolved.source,
                )
        }
    }

    override fun open(
        context: Context,
        page: InAppPage,
        source: String?,
    ): PageOpenResult {
        // The options are built once and shared by every feature entry below. Only the main-tab
        // route ignores them and sets its own flags.
        val navOptions = context.navOptions(source)
        // Feature entries start their screens themselves, so the try catches what they throw. For
        // example, an exception from the player profile entry becomes LAUNCH_FAILED with the
        // description "inApp=PlayerProfile, source=…".
        return try {
            when (page) {
                is InAppPage.Main -> context.openMainPage(page.page, source)
                InAppPage.Login -> context.withEntry(
                    entry = AuthEntryProvider.find(),
                    description = "AuthEntry",
                    source = source,
                ) { entry ->
                    entry.open(context, AuthOpenArgs, navOptions)
                }
                // DataEntryProvider is looked up again on every call and serves four pages. Each
                // page passes a distinct description, so a missing entry can be traced in the log
                // to the page that needed it.
                InAppPage.Search -> context.withEntry(
                    entry = DataEntryProvider.find(),
                    description = "DataEntry.search",
                    source = source,
                ) { entry ->
                    entry.openSearch(context, navOptions)
                }
                is InAppPage.PlayerProfile -> context.withEntry(
                    entry = DataEntryProvider.find(),
                    description = "DataEntry.playerProfile",
                    source = source,
                ) { entry ->
                    entry.openPlayerProfile(context, page.playerId, navOptions)
                }
                InAppPage.OfficialPlayerRanking -> context.withEntry(
                    entry = DataEntryProvider.find(),
                    description = "DataEntry.officialPlayerRanking",
                    source = source,
                ) { entry ->
                    entry.openOfficialPlayerRanking(context, navOptions)
                }
                is InAppPage.TournamentData -> context.withEntry(
                    entry = DataEntryProvider.find(),
                    description = "DataEntry.tournamentData",
                    source = source,
                ) { entry ->
                    entry.openTournamentData(
                        context = context,
                        args = TournamentDataOpenArgs(
                            tournamentId = page.tournamentId,
                            seriesId = page.seriesId,
                            isFinished = page.isFinished,
                        ),
                        options = navOptions,
                    )
                }
                is InAppPage.MatchDetail -> context.withEntry(
                    entry = MatchEntryProvider.find(),
                    description = "MatchEntry.detail",
                    source = source,
                ) { entry ->
                    entry.openDetail(
                        context = context,
                        args = MatchDetailArgs(
                            matchId = page.matchId,
                            autoPlayReplay = page.autoPlayReplay,
                            autoPlayLive = page.autoPlayLive,
                        ),
                        options = navOptions,
                    )
                }
                is InAppPage.NewsDetail -> context.withEntry(
                    entry = NewsEntryProvider.find(),
                    description = "NewsEntry.detail",
                    source = source,
                ) { entry ->
                    entry.openDetail(
                        context = context,
                        args = NewsDetailArgs(newsId = page.newsId),
                        options = navOptions,
                    )
                }
                is InAppPage.VideoPlayer -> context.withEntry(
                    entry = NewsEntryProvider.find(),
                    description = "NewsEntry.videoByContent",
                    source = source,
                ) { entry ->
                    entry.openVideoByContent(
                        context = context,
                        contentId = page.contentId,
                        options = navOptions,
                    )
                }
                is InAppPage.Report -> context.withEntry(
                    entry = NewsEntryProvider.find(),
                    description = "NewsEntry.report",
                    source = source,
                ) { entry ->
                    entry.openReport(
                        context = context,
                        targetType = page.targetType,
                        targetId = page.targetId,
                        options = navOptions,
                    )
                }
                // The agreement page opens with default AgreementPolicyOpenArgs, so nothing from
                // the page object reaches it.
                InAppPage.AgreementPolicy -> context.withEntry(
                    entry = MineEntryProvider.find(),
                    description = "MineEntry.agreementPolicy",
                    source = source,
                ) { entry ->
                    entry.openAgreementPolicy(context, AgreementPolicyOpenArgs(), navOptions)
                }
            }
        } catch (error: Exception) {
            context.failure(
                reason = PageOpenFailureReason.LAUNCH_FAILED,
                description = "inApp=${page::class.java.simpleName}, source=${source.orEmpty()}",
                error = error,
            )
        }
    }

    /**
     * The source only appears in the log description here. No NavOptions are applied to the
     * MainActivity intent.
     */
    private fun Context.openMainPage(
        page: InAppMainPage,
        source: String?,
    ): PageOpenResult {
        return launch("mainPage=$page, source=${source.orEmpty()}") {
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward, finishes the
            // activities above it, and hands it the new intent rather than creating a second
            // instance.
            MainActivity.createReturnIntent(
                context = this,
                destination = page.toMainTabDestination(),
            ).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // The qualified this names the Context receiver, because inside apply a plain this
                // is the Intent.
                if (this@openMainPage !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
        }
    }

    /**
     * The lookup result is tested before anything runs: a null entry yields ENTRY_UNAVAILABLE with
     * a toast. Otherwise the block runs inline and Opened is returned once it finishes, whether or
     * not the entry actually showed a screen. Exceptions from the block are not caught here; they
     * reach the try in the page overload.
     */
    private inline fun <T : Any> Context.withEntry(
        entry: T?,
        description: String,
        source: String?,
        block: (T) -> Unit,
    ): PageOpenResult {
        return if (entry == null) {
            failure(
                reason = PageOpenFailureReason.ENTRY_UNAVAILABLE,
                description = "$description, source=${source.orEmpty()}",
            )
        } else {
            block(entry)
            PageOpenResult.Opened
        }
    }

    /**
     * The intent is built inside the try, so an exception while building it is reported as
     * LAUNCH_FAILED, just like one thrown by startActivity.
     */
    private inline fun Context.launch(
        description: String,
        intentProvider: () -> Intent,
    ): PageOpenResult {
        return try {
            startActivity(intentProvider())
            PageOpenResult.Opened
        } catch (error: Exception) {
            failure(
                reason = PageOpenFailureReason.LAUNCH_FAILED,
                description = description,
                error = error,
            )
        }
    }

    private fun Context.failure(
        reason: PageOpenFailureReason,
        description: String,
        error: Throwable? = null,
    ): PageOpenResult.Failed {
        // The reason and description only reach the log and the returned Failed value. The user
        // sees the same generic message for every failure, while NoAction shows nothing.
        AppLogger.w(TAG, "Open page failed: reason=$reason, $description", error)
        // The toast is built from applicationContext, so it does not depend on the calling
        // screen's context.
        AppToast.makeText(
            applicationContext,
            getString(R.string.common_page_open_failed),
            Toast.LENGTH_SHORT,
        ).show()
        return PageOpenResult.Failed(reason)
    }

    /**
     * Called from an Activity, this gives launchInNewTask = false; called from a service or the
     * Application, it gives true. This matches the flag rule used for the intents built in this
     * class.
     */
    private fun Context.navOptions(source: String?): NavOptions {
        return NavOptions(
            source = source,
            launchInNewTask = this !is Activity,
        )
    }

    private companion object {
        const val TAG = "PageManager"
        const val NEWS_BANNER_SOURCE = "news_banner"
    }
}

/**
 * The when has no else branch, so it must cover every InAppMainPage value. Adding a value
 * therefore fails to compile until it is given a tab here.
 */
internal fun InAppMainPage.toMainTabDestination(): MainTabDestination = when (this) {
    InAppMainPage.NEWS -> MainTabDestination.News
    InAppMainPage.MATCH -> MainTabDestination.Match
    InAppMainPage.DATA -> MainTabDestination.Data
    InAppMainPage.MINE -> MainTabDestination.Mine
}
