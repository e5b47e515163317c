/*
 * Turns smart links into in-app routes, taking either an Android Uri or an already-parsed
 * analytics payload. Both Uri entry points first run validateUriSource, which checks hierarchy,
 * scheme and host in that order and stops at the first failure. They then pass the path and query
 * values to parsePath with the open prefix required. The payload entry skips the source checks and
 * also accepts a bare route name. parsePath normalises the path and parameter keys, picks a route
 * by name and hands routes that need parameters to per-route helpers, and every outcome is a
 * SmartLinkParseResult rather than an exception.
 */
package com.brivirio.billiard.navigation

import android.net.Uri
import com.brivirio.billiard.core.analytics.SmartLinkPayload
import com.brivirio.billiard.core.navigation.InAppMainPage
import com.brivirio.billiard.core.navigation.InAppPage

/**
 * expectedScheme and expectedHost are compared case-insensitively against each incoming Uri;
 * payload parsing never reads them.
 */
class SmartLinkRouteParser(
    private val expectedScheme: String,
    private val expectedHost: String,
) {
    fun parse(uri: Uri): SmartLinkParseResult {
        validateUriSource(
            isHierarchical = uri.isHierarchical,
            scheme = uri.scheme,
            host = uri.host,
        )?.let { return it }
        // Values are collected once per distinct name, and getQueryParameter yields the first
        // value when a name repeats; a missing value becomes an empty string, so the key later
        // counts as present but invalid.
        val parameters = uri.queryParameterNames.associateWith { name ->
            uri.getQueryParameter(name).orEmpty()
        }
        return parsePath(
            rawPath = uri.path.orEmpty(),
            rawParameters = parameters,
            requireRoutePrefix = true,
        )
    }

    /** Parses URI components that were already split apart. */
    internal fun parseUri(
        scheme: String?,
        host: String?,
        path: String?,
        parameters: Map<String, String>,
        isHierarchical: Boolean = true,
    ): SmartLinkParseResult {
        // Applies the same source checks and path rules as parse(Uri) for callers that hold the
        // pieces separately; isHierarchical defaults to true, so only an explicit false yields
        // INVALID_PATH.
        validateUriSource(isHierarchical, scheme, host)?.let { return it }
        return parsePath(
            rawPath = path.orEmpty(),
            rawParameters = parameters,
            requireRoutePrefix = true,
        )
    }

    /**
     * Returns null when the source is acceptable. A non-hierarchical source is reported as
     * INVALID_PATH before the scheme is examined, and a null scheme or host never equals the
     * expected value, so it fails as INVALID_SCHEME or INVALID_HOST.
     */
    private fun validateUriSource(
        isHierarchical: Boolean,
        scheme: String?,
        host: String?,
    ): SmartLinkParseResult.Failure? {
        if (!isHierarchical) return SmartLinkParseResult.Failure(SmartLinkParseFailure.INVALID_PATH)
        if (!scheme.equals(expectedScheme, ignoreCase = true)) {
            return SmartLinkParseResult.Failure(SmartLinkParseFailure.INVALID_SCHEME)
        }
        if (!host.equals(expectedHost, ignoreCase = true)) {
            return SmartLinkParseResult.Failure(SmartLinkParseFailure.INVALID_HOST)
        }
        return null
    }

    /**
     * Payloads carry no scheme or host, so only the path and parameters are checked, and a single
     * segment like home is accepted as well as open/home.
     */
    fun parse(payload: SmartLinkPayload): SmartLinkParseResult = parsePath(
        rawPath = payload.path,
        rawParameters = payload.parameters,
        requireRoutePrefix = false,
    )

    private fun parsePath(
        rawPath: String,
        rawParameters: Map<String, String>,
        requireRoutePrefix: Boolean,
    ): SmartLinkParseResult {
        // Example: " /Open//Home/ " trims to "Open//Home", splits to ["Open", "", "Home"], drops
        // the blank segment and lowercases to ["open", "home"].
        val pathSegments = rawPath
            .trim().trim('/')
            .split('/')
            .filter(String::isNotBlank)
            .map(String::lowercase)

        // Exactly two segments starting with open select the second one, and a single segment is
        // allowed only when the prefix is not required; any other shape, such as open/home/extra
        // or an empty path, is INVALID_PATH.
        val routeName = when {
            pathSegments.size == 2 && pathSegments.first() == ROUTE_PATH_PREFIX -> pathSegments.last()
            !requireRoutePrefix && pathSegments.size == 1 -> pathSegments.first()
            else -> return SmartLinkParseResult.Failure(SmartLinkParseFailure.INVALID_PATH)
        }

        // Keys are lowercased so MATCH_ID matches the constants, while values keep their case; if
        // two keys differ only by case, the later entry in iteration order overwrites the earlier
        // one.
        val parameters = rawParameters
            .mapKeys { it.key.lowercase() }

        // Routes that need no parameters always succeed and ignore any extras, and unrecognised
        // names give UNKNOWN_ROUTE.
        return when (routeName) {
            ROUTE_HOME -> parseHome(routeName, parameters)
            // A missing or unusable match_id falls through the elvis to missingOrInvalid, which
            // tells those two cases apart.
            ROUTE_MATCH_DETAIL -> requiredId(parameters, PARAM_MATCH_ID)
                ?.let { success(routeName, InAppPage.MatchDetail(it)) }
                ?: missingOrInvalid(parameters, PARAM_MATCH_ID)
            ROUTE_TOURNAMENT_DATA -> parseTournament(routeName, parameters)
            ROUTE_PLAYER_PROFILE -> requiredId(parameters, PARAM_PLAYER_ID)
                ?.let { success(routeName, InAppPage.PlayerProfile(it)) }
                ?: missingOrInvalid(parameters, PARAM_PLAYER_ID)
            ROUTE_NEWS_DETAIL -> parseNewsDetail(routeName, parameters)
            ROUTE_LOGIN -> success(routeName, InAppPage.Login)
            ROUTE_SEARCH -> success(routeName, InAppPage.Search)
            ROUTE_AGREEMENT_POLICY -> success(routeName, InAppPage.AgreementPolicy)
            ROUTE_RANKING_OFFICIAL -> success(routeName, InAppPage.OfficialPlayerRanking)
            else -> SmartLinkParseResult.Failure(SmartLinkParseFailure.UNKNOWN_ROUTE)
        }
    }

    private fun parseNewsDetail(
        routeName: String,
        parameters: Map<String, String>,
    ): SmartLinkParseResult {
        // biztype is trimmed but not lowercased and must be present first; a blank value passes
        // this null check and then fails as INVALID_PARAMETER below.
        val bizType = parameters[PARAM_BIZ_TYPE]?.trim()
            ?: return SmartLinkParseResult.Failure(SmartLinkParseFailure.MISSING_PARAMETER)
        if (bizType !in setOf(NEWS_BIZ_TYPE, VIDEO_BIZ_TYPE, BATTLE_BIZ_TYPE)) {
            return SmartLinkParseResult.Failure(SmartLinkParseFailure.INVALID_PARAMETER)
        }
        // bizid is read only after biztype is accepted, so a link with a bad type and no id
        // reports INVALID_PARAMETER, not MISSING_PARAMETER.
        val bizId = requiredId(parameters, PARAM_BIZ_ID)
            ?: return missingOrInvalid(parameters, PARAM_BIZ_ID)

        // Type 0 opens a news article, 1 the video player and 2 a match detail page, all keyed by
        // the same bizid.
        return when (bizType) {
            NEWS_BIZ_TYPE -> success(routeName, InAppPage.NewsDetail(bizId))
            VIDEO_BIZ_TYPE -> success(routeName, InAppPage.VideoPlayer(contentId = bizId))
            BATTLE_BIZ_TYPE -> success(routeName, InAppPage.MatchDetail(bizId))
            else -> SmartLinkParseResult.Failure(SmartLinkParseFailure.UNKNOWN_ROUTE)
        }
    }

    private fun parseHome(
        routeName: String,
        parameters: Map<String, String>,
    ): SmartLinkParseResult {
        // An absent tab is MISSING_PARAMETER, while a present but empty or unknown tab reaches the
        // else branch as INVALID_PARAMETER; matching ignores case and surrounding spaces.
        val tab = parameters[PARAM_TAB]?.trim()?.lowercase()
            ?: return SmartLinkParseResult.Failure(SmartLinkParseFailure.MISSING_PARAMETER)
        val page = when (tab) {
            "match" -> InAppMainPage.MATCH
            "news" -> InAppMainPage.NEWS
            "data" -> InAppMainPage.DATA
            "mine" -> InAppMainPage.MINE
            else -> return SmartLinkParseResult.Failure(SmartLinkParseFailure.INVALID_PARAMETER)
        }
        return success(routeName, InAppPage.Main(page))
    }

    private fun parseTournament(
        routeName: String,
        parameters: Map<String, String>,
    ): SmartLinkParseResult {
        val tournamentId = requiredId(parameters, PARAM_TOURNAMENT_ID)
            ?: return missingOrInvalid(parameters, PARAM_TOURNAMENT_ID)
        // series_id is optional: a missing value, or one longer than MAX_EVENT_LEVEL_LENGTH after
        // trimming, becomes an empty string rather than a failure.
        val seriesId = parameters[PARAM_SERIES_ID]?.trim()
            ?.takeIf { it.length <= MAX_EVENT_LEVEL_LENGTH }
            .orEmpty()
        // is_finished defaults to false when absent or empty, and only true or false in any case
        // is accepted, so a value like 1 rejects the whole link.
        val isFinished = when (parameters[PARAM_IS_FINISHED]?.trim()?.lowercase()) {
            "true" -> true
            "false", null, "" -> false
            else -> return SmartLinkParseResult.Failure(SmartLinkParseFailure.INVALID_PARAMETER)
        }
        return success(
            routeName,
            InAppPage.TournamentData(
                tournamentId = tournamentId,
                seriesId = seriesId,
                isFinished = isFinished,
            ),
        )
    }

    /**
     * Returns the trimmed value, or null when it is missing, empty after trimming, longer than
     * MAX_ID_LENGTH or holds a control character; for example "  42 " yields "42", while a
     * 129-character id yields null.
     */
    private fun requiredId(parameters: Map<String, String>, key: String): String? {
        val value = parameters[key]?.trim()
        return if (value.isNullOrEmpty() || value.length > MAX_ID_LENGTH || value.any(Char::isISOControl)) {
            null
        } else {
            value
        }
    }

    /**
     * Distinguishes absence from rejection using the lowercased key map, so match_id= with an
     * empty value is INVALID_PARAMETER and no match_id at all is MISSING_PARAMETER.
     */
    private fun missingOrInvalid(parameters: Map<String, String>, key: String) =
        SmartLinkParseResult.Failure(
            if (parameters.containsKey(key)) {
                SmartLinkParseFailure.INVALID_PARAMETER
            } else {
                SmartLinkParseFailure.MISSING_PARAMETER
            },
        )

    private fun success(routeName: String, page: InAppPage) =
        SmartLinkParseResult.Success(SmartLinkRoute(routeName, page))

    /**
     * Route and parameter names are compared against input that has already been lowercased, so
     * they must stay lowercase to match.
     */
    private companion object {
        const val ROUTE_PATH_PREFIX = "open"
        const val ROUTE_HOME = "home"
        const val ROUTE_MATCH_DETAIL = "match_detail"
        const val ROUTE_TOURNAMENT_DATA = "tournament_data"
        const val ROUTE_PLAYER_PROFILE = "player_profile"
        const val ROUTE_NEWS_DETAIL = "news_detail"
        const val ROUTE_LOGIN = "login"
        const val ROUTE_SEARCH = "search"
        const val ROUTE_AGREEMENT_POLICY = "agreement_policy"
        const val ROUTE_RANKING_OFFICIAL = "ranking_official"

        const val PARAM_FROM = "from"
        const val PARAM_TAB = "tab"
        const val PARAM_MATCH_ID = "match_id"
        const val PARAM_TOURNAMENT_ID = "tournament_id"
        const val PARAM_SERIES_ID = "series_id"
        const val PARAM_IS_FINISHED = "is_finished"
        const val PARAM_PLAYER_ID = "player_id"
        const val PARAM_BIZ_TYPE = "biztype"
        const val PARAM_BIZ_ID = "bizid"

        const val SOURCE_H5_SHARE = "h5_share"
        // MAX_ID_LENGTH bounds every required id, while MAX_EVENT_LEVEL_LENGTH bounds only the
        // optional series id.
        const val MAX_ID_LENGTH = 128
        const val MAX_EVENT_LEVEL_LENGTH = 64
        // Business types are matched as exact trimmed strings, so " 1 " is accepted but "01" is
        // not.
        const val NEWS_BIZ_TYPE = "0"
        const val VIDEO_BIZ_TYPE = "1"
        const val BATTLE_BIZ_TYPE = "2"
    }
}
