/*
 * Builds and parses the navigation route for the tournament data screen. create turns
 * TournamentDataArgs into a URL with the tournament id as a path segment and the finished flag,
 * series id and tabs as query parameters, URL-encoding each value. The series id and tabs are left
 * out when blank or empty. Tabs travel as one packed string from encodeTabs, and parseTabs and
 * decodeTabs turn it back into EventTab values on the receiving side.
 */
package com.brivirio.billiard.feature.data.ui.screen

import com.brivirio.billiard.core.data.repository.EventTab
import com.brivirio.billiard.feature.data.ui.vm.TournamentDataArgs

import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

data object TournamentDataRoute {
    const val tournamentIdArg = "tournamentId"
    const val seriesIdArg = "seriesId"
    const val isFinishedArg = "isFinished"
    const val tabsArg = "tabs"

    /**
     * The template has placeholders named after the four argument constants; splitting the string
     * around isFinishedArg gives the same placeholder pattern as the others.
     */
    const val route =
        "data/tournament/{$tournamentIdArg}?$seriesIdArg={$seriesIdArg}&$isFinishedArg={" +
            isFinishedArg + "}&$tabsArg={$tabsArg}"

    fun create(args: TournamentDataArgs): String {
        val encoder = StandardCharsets.UTF_8.toString()
        val encodedTournamentId = URLEncoder.encode(args.tournamentId, encoder)
        // A blank series id is left out entirely instead of being sent as an empty value.
        val encodedSeriesId = args.seriesId.takeIf { it.isNotBlank() }?.let {
            "&$seriesIdArg=${URLEncoder.encode(it, encoder)}"
        }.orEmpty()
        // Tabs are encoded twice: each code and name inside encodeTabs, then the whole packed
        // string here, so the separators survive in the query.
        val encodedTabs = args.tabs.takeIf { it.isNotEmpty() }?.let {
            "&$tabsArg=${URLEncoder.encode(encodeTabs(it), encoder)}"
        }.orEmpty()
        return "data/tournament/$encodedTournamentId?$isFinishedArg=${args.isFinished}" +
            encodedSeriesId +
            encodedTabs
    }

    fun parseTabs(encoded: String?): List<EventTab> {
        return when {
            // A null or blank argument gives an empty tab list.
            encoded.isNullOrBlank() -> emptyList()
            else -> decodeTabs(encoded)
        }
    }

    // Tabs are separated by U+001E, code and name within a tab by U+001F.
    fun encodeTabs(tabs: List<EventTab>): String {
        if (tabs.isEmpty()) return ""
        val encoder = StandardCharsets.UTF_8.toString()
        return tabs.joinToString("\u001E") { tab ->
            val code = URLEncoder.encode(tab.code, encoder)
            val name = URLEncoder.encode(tab.name, encoder)
            "$code\u001F$name"
        }
    }

    fun decodeTabs(payload: String): List<EventTab> {
        if (payload.isBlank()) return emptyList()
        val decoder = StandardCharsets.UTF_8.toString()
        return payload.split('\u001E').mapNotNull { entry ->
            val separatorIndex = entry.indexOf('\u001F')
            if (separatorIndex < 0) return@mapNotNull null
            val code = URLDecoder.decode(entry.substring(0, separatorIndex), decoder)
            val name = URLDecoder.decode(entry.substring(separatorIndex + 1), decoder)
            EventTab(code = code, name = name)
        }
    }
}
