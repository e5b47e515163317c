/*
 * Loads a tournament's regulation detail from the repository and turns it into ordered text and
 * media segments for the screen. Both events go through load, which blocks overlapping or repeated
 * loads and then publishes the loading, success or failure state through setState. On success,
 * parseRegulationSegments splits the HTML off the main thread. It walks the media placeholders in
 * order, emitting the text between them and the media each one refers to. The companion factory
 * builds the view model from a tournament id and a repository.
 */
package com.brivirio.billiard.feature.data.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.EventRegulationDetail
import com.brivirio.billiard.core.data.repository.RichTextMedia
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.core.ui.mvi.UiEffect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TournamentRegulationViewModel(
    private val tournamentId: String,
    private val repository: DataRepository,
) : MviViewModel<TournamentRegulationUiState, TournamentRegulationUiEvent, UiEffect>(TournamentRegulationUiState()) {
    override fun onEvent(event: TournamentRegulationUiEvent) {
        when (event) {
            TournamentRegulationUiEvent.Enter -> load(force = false)
            TournamentRegulationUiEvent.Retry -> load(force = true)
        }
    }

    private fun load(force: Boolean) {
        val current = state.value
        // A load already in flight is never started twice, even on Retry.
        if (current.isLoading) return
        // Enter after any finished load, whether it succeeded or failed, does nothing; only Retry
        // loads again.
        if (!force && current.hasLoaded) return
        // A blank id becomes a business error without a repository call, and hasLoaded is set so a
        // later Enter skips it.
        if (tournamentId.isBlank()) {
            setState { copy(isLoading = false, error = AppError.Biz("biz_invalid_tournament_id"), hasLoaded = true) }
            return
        }
        setState { copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = repository.loadEventRegulationDetail(tournamentId)) {
                is AppResult.Success -> {
                    // Parsing runs off the main thread
                    val segments = withContext(Dispatchers.Default) {
                        parseRegulationSegments(result.value)
                    }
                    setState { copy(isLoading = false, error = null, hasLoaded = true, segments = segments) }
                }
                is AppResult.Failure -> {
                    setState { copy(isLoading = false, error = result.error, hasLoaded = true) }
                }
            }
        }
    }

    companion object {
        fun factory(
            tournamentId: String,
            repository: DataRepository,
        ): ViewModelProvider.Factory {
            return viewModelFactory {
                initializer { TournamentRegulationViewModel(tournamentId, repository) }
            }
        }
    }
}

/**
 * Group 1 matches a placeholder alone inside a paragraph, so its p tags are consumed too; group 2
 * matches an inline placeholder. An id ends at ] or a line break.
 */
private val REGULATION_MEDIA_REGEX = Regex(
    pattern = "(?is)<p>\\s*\\[media:([^\\]\\r\\n]+)]\\s*</p>|\\[media:([^\\]\\r\\n]+)]"
)

/** 将规程 HTML 按 [media:id] 占位符拆分为文本段与媒体段。 */
fun parseRegulationSegments(detail: EventRegulationDetail): List<RegulationSegment> {
    val contentHtml = detail.contentHtml
    if (contentHtml.isBlank()) return emptyList()

    val segments = mutableListOf<RegulationSegment>()
    val mediaMap: Map<String, RichTextMedia> = detail.mediaList.associateBy { it.id }
    var cursor = 0
    var order = 0

    REGULATION_MEDIA_REGEX.findAll(contentHtml).forEach { match ->
        val leading = contentHtml.substring(cursor, match.range.first)
        // Stretches holding only whitespace or tags are skipped, so indexes stay contiguous; for
        // example, "<p>A</p>[media:x]<p>B</p>" with x known gives Text 0, Media 1, Text 2.
        if (leading.hasVisibleText()) {
            segments += RegulationSegment.Text(index = order++, html = leading)
        }
        // Only one group participates per match, so an empty first group falls back to the second.
        val mediaId = match.groupValues[1].ifEmpty { match.groupValues[2] }.trim()
        // A placeholder with no matching media yields no segment, but its text is still consumed.
        mediaMap[mediaId]?.let { media ->
            segments += RegulationSegment.Media(index = order++, media = media)
        }
        cursor = match.range.last + 1
    }

    val tail = contentHtml.substring(cursor)
    if (tail.hasVisibleText()) {
        segments += RegulationSegment.Text(index = order, html = tail)
    }

    return segments
}

private fun String.hasVisibleText(): Boolean {
    val withoutTags = replace(Regex("(?is)<[^>]+>"), "")
    // Placeholder text is also ignored when deciding whether any visible text remains.
    return withoutTags.replace(Regex("(?is)\\[media:[^\\]\\r\\n]+]"), "").isNotBlank()
}
