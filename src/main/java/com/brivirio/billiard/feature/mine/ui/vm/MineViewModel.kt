/*
 * Drives the mine screen by turning UI events and global auth session events into MineUiState
 * updates and one-shot navigation effects. The state starts from the repository's auth flag and
 * cached profile. onRefresh loads the entry list, and through refreshProfile the user profile, in
 * separate coroutines. Profile loads share one job and a request counter, so a logout, an expiry
 * or a newer request drops stale results. A one-shot skip flag, set on login success, stops the
 * next visit from refetching a profile that is already cached.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.data.repository.MineEntry
import com.brivirio.billiard.core.data.repository.MineEntryType
import com.brivirio.billiard.core.data.repository.MineRepository
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.auth.AuthSessionEvent
import com.brivirio.billiard.core.common.auth.AuthSessionEvents
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.UserProfile
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private val mineEntryOrder = listOf(
    MineEntryType.Feedback,
    MineEntryType.Help,
    MineEntryType.Agreement,
    MineEntryType.About,
    MineEntryType.Settings
)

/**
 * isLogin follows only the cached profile, not the auth flag. The spinner shows only when
 * authenticated with no cache: authenticated with no cache gives isLogin=false and
 * profileLoading=true.
 */
internal fun createInitialState(repository: MineRepository): MineUiState {
    val isAuthenticated = repository.isAuthenticated()
    val cachedProfile = repository.getCachedUserProfile()
    return MineUiState(
        isLogin = cachedProfile != null,
        userProfile = cachedProfile,
        profileLoading = isAuthenticated && cachedProfile == null
    )
}

/**
 * Types outside mineEntryOrder are dropped. Several entries of one type keep their input order,
 * since sortedBy is stable.
 */
internal fun visibleMineEntries(entries: List<MineEntry>): List<MineEntry> {
    // 只保留需要展示的入口类型，并按建议/帮助/协议/关于/设置的顺序稳定渲染。
    return entries
        .filter { it.type in mineEntryOrder }
        .sortedBy { mineEntryOrder.indexOf(it.type) }
}

class MineViewModel(
    private val repository: MineRepository,
    private val dataRepository: DataRepository
) : MviViewModel<MineUiState, MineUiEvent, MineUiEffect>(
    createInitialState(repository)
) {

    /**
     * Set only after a successful entries load, so a failed first load is retried by the next
     * OnVisible.
     */
    private var hasLoadedEntries = false
    private var profileRefreshJob: Job? = null
    /**
     * This is a generation counter. Each refresh and each invalidation bumps it, and a profile
     * result is applied only if its captured ID still matches.
     */
    private var profileRequestId = 0L
    /**
     * Consumed by exactly one onVisible call; true only when login success found a cached profile.
     */
    private var skipNextVisibleProfileRefresh = false

    companion object {
        fun factory(repository: MineRepository, dataRepository: DataRepository): ViewModelProvider.Factory =
            viewModelFactory {
                initializer { MineViewModel(repository, dataRepository) }
            }
    }

    init {
        viewModelScope.launch {
            // The collector lives as long as viewModelScope and handles session changes made on
            // any screen.
            AuthSessionEvents.events.collect { event ->
                when (event) {
                    AuthSessionEvent.LoginSuccess -> {
                        // Only the cached profile is read here to show the profile card.
                        skipNextVisibleProfileRefresh = dataRepository.getCachedUserProfile() != null
                        // Invalidating first stops an in-flight refresh from overwriting the
                        // freshly cached login profile.
                        invalidateProfileRefresh()
                        applyCachedLoginProfile()
                    }
                    AuthSessionEvent.ProfileUpdated -> onRefresh()
                    // All three session-ending events clear the profile exactly as a manual logout
                    // does.
                    AuthSessionEvent.SessionExpired, AuthSessionEvent.LogoutSuccess, AuthSessionEvent.ForcedLogout -> {
                        invalidateProfileRefresh()
                        setState { copy(profileLoading = false, isLogin = false, userProfile = null) }
                    }
                }
            }
        }
    }

    override fun onEvent(event: MineUiEvent) {
        when (event) {
            MineUiEvent.OnVisible -> onVisible()
            MineUiEvent.OnRefresh -> onRefresh()
            MineUiEvent.OnLogout -> {
                // The state is cleared only after logout returns, and the pending profile request
                // is invalidated first so it cannot restore the profile.
                viewModelScope.launch {
                    repository.logout()
                    invalidateProfileRefresh()
                    setState { copy(profileLoading = false, isLogin = false, userProfile = null) }
                }
            }
            MineUiEvent.OnLoginClick -> {
                // Navigation events only emit an effect and leave the state unchanged.
                viewModelScope.launch {
                    sendEffect(MineUiEffect.NavigateToAuth)
                }
            }
            MineUiEvent.OnEditProfile -> {
                viewModelScope.launch {
                    sendEffect(MineUiEffect.NavigateToEditProfile)
                }
            }
            MineUiEvent.OnAgreementPolicyClick -> {
                viewModelScope.launch {
                    sendEffect(MineUiEffect.NavigateToAgreementPolicy)
                }
            }
        }
    }

    private fun onVisible() {
        // The flag is read and cleared before branching, so it affects only this visit.
        val shouldSkipProfileRefresh = skipNextVisibleProfileRefresh
        skipNextVisibleProfileRefresh = false
        // On a first visit, with no successful load and none running, a full refresh runs.
        // Example: right after a login with a cached profile, the entries load but the profile
        // fetch is skipped.
        if (!hasLoadedEntries && !state.value.loading) {
            onRefresh(refreshUserProfile = !shouldSkipProfileRefresh)
            return
        }
        if (!shouldSkipProfileRefresh) {
            refreshProfile()
        }
    }

    /**
     * Sets the state synchronously, then launches the entries load and optionally refreshProfile.
     * The profile refresh reuses the cache read here.
     */
    private fun onRefresh(refreshUserProfile: Boolean = true) {
        val isLogin = repository.isAuthenticated()
        val cachedProfile = repository.getCachedUserProfile()
        // A profile already in the state wins over the cache. isLogin below needs both
        // authentication and a profile, so an authenticated user with neither shows
        // profileLoading=true and isLogin=false.
        val currentProfile = state.value.userProfile ?: cachedProfile
        setState { 
            copy(
                loading = true, 
                profileLoading = isLogin && currentProfile == null,
                isLogin = isLogin && currentProfile != null,
                userProfile = if (isLogin) currentProfile else null,
                error = null
            ) 
        }
        // This load has no job or ID guard, so overlapping refreshes all apply. A failure keeps
        // the previous entries and sets error.
        viewModelScope.launch {
            when (val result = repository.loadMineEntries()) {
                is AppResult.Success -> {
                    hasLoadedEntries = true
                    setState { copy(loading = false, entries = visibleMineEntries(result.value), error = null) }
                }
                is AppResult.Failure -> setState { copy(loading = false, error = result.error) }
            }
        }

        if (refreshUserProfile) {
            refreshProfile(cachedProfile = cachedProfile)
        }
    }

    /**
     * Uses the cache only, with no network call, and always clears the spinner.
     */
    private fun applyCachedLoginProfile() {
        val isLogin = repository.isAuthenticated()
        val cachedProfile = repository.getCachedUserProfile()
        setState {
            copy(
                profileLoading = false,
                isLogin = isLogin && cachedProfile != null,
                userProfile = if (isLogin) cachedProfile else null
            )
        }
    }

    /**
     * The default argument reads the cache anew on each call made without an argument.
     */
    private fun refreshProfile(cachedProfile: UserProfile? = repository.getCachedUserProfile()) {
        if (!repository.isAuthenticated()) {
            invalidateProfileRefresh()
            setState { copy(profileLoading = false, isLogin = false, userProfile = null) }
            return
        }
        val currentProfile = state.value.userProfile ?: cachedProfile
        // The best known profile shows at once; the spinner appears only when there is none.
        setState { copy(profileLoading = currentProfile == null, isLogin = currentProfile != null, userProfile = currentProfile) }
        profileRefreshJob?.cancel()
        // Cancelling the previous job and taking a new ID means that only the latest request can
        // write the state.
        val requestId = ++profileRequestId
        profileRefreshJob = viewModelScope.launch {
            when (val profileResult = dataRepository.loadUserProfile()) {
                is AppResult.Success -> {
                    // A newer request or an invalidation supersedes this result.
                    if (requestId != profileRequestId) return@launch
                    when {
                        // Authentication is checked again because the session may end while the
                        // request is in flight.
                        repository.isAuthenticated() -> setState { copy(profileLoading = false, isLogin = true, userProfile = profileResult.value) }
                        else -> setState { copy(profileLoading = false, isLogin = false, userProfile = null) }
                    }
                }
                is AppResult.Failure -> {
                    if (requestId != profileRequestId) return@launch
                    if (!repository.isAuthenticated()) {
                        setState { copy(profileLoading = false, isLogin = false, userProfile = null) }
                        return@launch
                    }
                    // A failure raises no error. It keeps the current profile or falls back to the
                    // cache captured at call time: with the state empty and cache X, X is shown as
                    // logged in.
                    val fallbackProfile = state.value.userProfile ?: cachedProfile
                    setState {
                        copy(profileLoading = false, isLogin = fallbackProfile != null, userProfile = fallbackProfile)
                    }
                }
            }
        }
    }

    private fun invalidateProfileRefresh() {
        // The counter is bumped even when no job exists, so any result still in flight with an
        // older ID is discarded.
        profileRequestId += 1L
        profileRefreshJob?.cancel()
        profileRefreshJob = null
    }

    /**
     * Runs a full refresh, profile included, ignoring the skip flag.
     */
    fun onLoginSuccessMock() {
        onRefresh()
    }
}
