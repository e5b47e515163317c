/*
 * Keeps a replaceable MineRepository in a state flow and exposes its preference flows, so
 * collectors keep receiving values across replacements without resubscribing.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.domain.model.AppFontSize
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest

class ReplaceableMineRepositorySource(
    initialRepository: MineRepository
) {
    /**
     * StateFlow skips a value equal to the current one, so replacing with an equal repository
     * emits nothing.
     */
    private val repositories = MutableStateFlow(initialRepository)

    val current: MineRepository
        get() = repositories.value

    /**
     * flatMapLatest cancels collection of the old repository's flows when this value changes.
     */
    fun replace(repository: MineRepository) {
        repositories.value = repository
    }

    // Each flow switches to the current repository's flow whenever the repository is replaced.
    val fontSizeFlow: Flow<AppFontSize> =
        repositories
            .flatMapLatest { it.fontSizeFlow }
            .distinctUntilChanged()

    /**
     * If both repositories report true at the swap, distinctUntilChanged emits only one true.
     */
    val hideEndedMatchScoreFlow: Flow<Boolean> =
        repositories
            .flatMapLatest { it.hideEndedMatchScoreFlow }
            .distinctUntilChanged()

    val revealedEndedMatchScoreIdsFlow: Flow<Set<String>> =
        repositories
            .flatMapLatest { it.revealedEndedMatchScoreIdsFlow }
            .distinctUntilChanged()
}
