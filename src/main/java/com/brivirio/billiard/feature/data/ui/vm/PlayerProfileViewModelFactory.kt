/*
 * Builds PlayerProfileViewModel instances for ViewModelProvider from the repository, player id and
 * optional initial profile it is given. When no match repository is passed in, the shared one from
 * RepositoryProvider is used.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.data.repository.RepositoryProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.data.repository.PlayerProfile

private class PlayerProfileViewModelFactory(
    private val repository: DataRepository,
    private val playerId: String,
    private val initialProfile: PlayerProfile?,
    private val matchRepository: MatchRepository?
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked: a PlayerProfileViewModel is returned whatever modelClass is asked
     * for, so callers must request that class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The initial season is left at its default value.
        return PlayerProfileViewModel(
            repository = repository,
            playerId = playerId,
            initialProfile = initialProfile,
            matchRepository = matchRepository ?: RepositoryProvider.matchRepository
        ) as T
    }
}
