/*
 * Drives the about-us screen: an Enter event stores the installed version, picks an update offer
 * from the cached client config, and starts a one-time load of the about-us info. The load first
 * gets the client config, from the cache or else through loadConfigs. It then fetches the info,
 * works out the update offers again, and copies the config's emails into the info. The update and
 * business-license dialogs open only when their data is present. Confirming an update closes the
 * dialog and sends an effect to open the app market.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.data.repository.AboutUsInfo
import com.brivirio.billiard.core.data.repository.ClientConfigSnapshot
import com.brivirio.billiard.core.data.repository.ConfigRepository
import com.brivirio.billiard.core.data.repository.MineRepository
import com.brivirio.billiard.core.data.repository.NowVersionConfig
import com.brivirio.billiard.core.data.repository.VersionControlConfig
import com.brivirio.billiard.core.data.repository.WeakUpdateConfig
import com.brivirio.billiard.core.data.repository.nowVersionFor
import com.brivirio.billiard.core.data.repository.weakUpdateFor
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class AboutUsViewModel @Inject constructor(
    private val repository: MineRepository,
    private val configRepository: ConfigRepository,
) : MviViewModel<AboutUsUiState, AboutUsUiEvent, AboutUsUiEffect>(AboutUsUiState()) {

    /**
     * Set when the first load starts and never cleared, so repeated Enter events do not reload.
     * Retry gets past it with force.
     */
    private var hasLoaded: Boolean = false

    override fun onEvent(event: AboutUsUiEvent) {
        when (event) {
            is AboutUsUiEvent.Enter -> enter(event.installedVersion)
            AboutUsUiEvent.Retry -> load(force = true)
            AboutUsUiEvent.OpenUpdate -> {
                // The dialog needs either a weak update or a now-version entry to show.
                // resolveUpdates sets at most one of them.
                if (state.value.weakUpdate != null || state.value.nowVersion != null) {
                    setState { copy(showUpdateDialog = true) }
                }
            }
            AboutUsUiEvent.DismissUpdate -> setState { copy(showUpdateDialog = false) }
            AboutUsUiEvent.ConfirmUpdate -> confirmUpdate()
            AboutUsUiEvent.OpenBusinessLicense -> {
                if (state.value.info != null) {
                    setState { copy(showBusinessLicenseDialog = true) }
                }
            }
            AboutUsUiEvent.DismissBusinessLicense -> setState { copy(showBusinessLicenseDialog = false) }
        }
    }

    private fun enter(installedVersion: InstalledAppVersion) {
        // Uses only the cached config so the update state appears at once. load resolves it again
        // after it may have fetched a config.
        val config = configRepository.getCurrentConfig()
        val (weakUpdate, nowVersion) = resolveUpdates(
            versionControl = config?.versionControl,
            currentVersion = installedVersion.versionName,
        )
        setState {
            copy(
                installedVersion = installedVersion,
                weakUpdate = weakUpdate,
                nowVersion = nowVersion,
                showUpdateDialog = false,
            )
        }
        load(force = false)
    }

    private fun resolveUpdates(
        versionControl: VersionControlConfig?,
        currentVersion: String,
    ): Pair<WeakUpdateConfig?, NowVersionConfig?> {
        // A weak update takes priority: nowVersionFor is only consulted when no weak update
        // matches, so the pair never holds both.
        val weakUpdate = versionControl?.weakUpdateFor(currentVersion)
        return Pair(
            first = weakUpdate,
            second = if (weakUpdate == null)
                versionControl?.nowVersionFor(currentVersion)
            else null,
        )
    }

    private fun confirmUpdate() {
        if (state.value.weakUpdate == null && state.value.nowVersion == null) return
        // Drops a confirm that comes with no update data or after the dialog has already closed,
        // such as a second tap.
        if (!state.value.showUpdateDialog) return
        setState { copy(showUpdateDialog = false) }
        viewModelScope.launch { sendEffect(AboutUsUiEffect.OpenAppMarket) }
    }

    private fun load(force: Boolean) {
        // A non-forced load is skipped once any load has started or while one is running. force =
        // true always goes ahead, even during a running load.
        if (!force && (hasLoaded || state.value.isLoading)) return
        hasLoaded = true
        setState { copy(isLoading = true, error = null, showBusinessLicenseDialog = false) }
        viewModelScope.launch {
            val config = resolveClientConfig()
            when (val result = repository.loadAboutUs()) {
                is AppResult.Success -> {
                    val (weakUpdate, nowVersion) = resolveUpdates(
                        versionControl = config?.versionControl,
                        currentVersion = state.value.installedVersion.versionName,
                    )
                    setState {
                        copy(
                            isLoading = false,
                            error = null,
                            info = result.value?.withConfig(config),
                            weakUpdate = weakUpdate,
                            nowVersion = nowVersion,
                        )
                    }
                }
                is AppResult.Failure -> {
                    setState {
                        // Failure drops info, so OpenBusinessLicense is ignored until a Retry
                        // succeeds. The update fields keep their earlier values.
                        copy(isLoading = false, error = result.error, info = null)
                    }
                }
            }
        }
    }

    private suspend fun resolveClientConfig(): ClientConfigSnapshot? {
        // A failed config load gives null instead of an error, so the about-us request still runs
        // without config data.
        configRepository.getCurrentConfig()?.let { return it }
        return when (val result = configRepository.loadConfigs()) {
            is AppResult.Success -> result.value
            is AppResult.Failure -> null
        }
    }

    private fun AboutUsInfo.withConfig(config: ClientConfigSnapshot?): AboutUsInfo =
        copy(
            copyrightEmail = config?.copyrightEmail.orEmpty(),
            cooperationEmail = config?.businessEmail.orEmpty(),
        )
}
