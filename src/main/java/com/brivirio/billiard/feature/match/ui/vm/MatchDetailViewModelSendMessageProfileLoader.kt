package com.brivirio.billiard.feature.match.ui.vm

import kotlinx.coroutines.CoroutineScope

internal class MatchDetailViewModelSendMessageProfileLoader(
    private val model: MatchDetailViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(
        scope: CoroutineScope
    ) {
        // scope is not used; this only reloads the user profile.
        model.dataRepository.loadUserProfile()
    }
}
