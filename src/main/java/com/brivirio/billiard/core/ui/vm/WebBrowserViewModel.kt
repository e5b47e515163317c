/*
 * Turns web view callbacks and user actions into new WebBrowserUiState snapshots and one-off
 * effects. Init checks the URL once and either starts loading or sets an error. Page start,
 * progress, finish and failure events then update that state. Retry and back read the current
 * state to choose between reloading, going back in web history or leaving the screen.
 */
package com.brivirio.billiard.core.ui.vm

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import kotlinx.coroutines.launch
import java.net.URI

class WebBrowserViewModel : MviViewModel<WebBrowserUiState, WebBrowserUiEvent, WebBrowserUiEffect>(
    initialState = WebBrowserUiState(),
) {
    override fun onEvent(event: WebBrowserUiEvent) {
        when (event) {
            is WebBrowserUiEvent.Init -> {
                // The one support check sets both isLoading and isUrlValid, so an unsupported URL
                // starts with loading off and AppError.Unknown instead of a load.
                val isSupported = isSupportedWebUrl(event.url)
                setState {
                    copy(
                        url = event.url,
                        title = event.initialTitle,
                        progress = 0,
                        isLoading = isSupported,
                        canGoBack = false,
                        isUrlValid = isSupported,
                        loadError = if (isSupported) null else AppError.Unknown,
                    )
                }
            }

            is WebBrowserUiEvent.OnTitleChanged -> {
                setState { copy(title = event.title) }
            }

            is WebBrowserUiEvent.OnProgressChanged -> {
                // Out-of-range values are clamped, e.g. 120 becomes 100 and -5 becomes 0.
                setState { copy(progress = event.progress.coerceIn(0, 100)) }
            }

            WebBrowserUiEvent.OnPageStarted -> {
                setState { copy(progress = 0, isLoading = true, loadError = null) }
            }

            is WebBrowserUiEvent.OnPageFinished -> {
                // canGoBack changes only here, so OnBackPressed uses the history state reported
                // when the last page finished.
                setState { copy(isLoading = false, progress = 100, canGoBack = event.canGoBack) }
            }

            is WebBrowserUiEvent.OnLoadFailed -> {
                setState { copy(isLoading = false, loadError = event.error) }
            }

            WebBrowserUiEvent.Retry -> {
                // The stored URL is checked again, so a Retry after an invalid Init sets the error
                // again instead of sending a reload.
                if (isSupportedWebUrl(state.value.url)) {
                    setState { copy(progress = 0, isLoading = true, loadError = null) }
                    // State moves to loading before the reload effect is launched, so progress
                    // shows zero before the web view reacts.
                    viewModelScope.launch {
                        sendEffect(WebBrowserUiEffect.WebViewReload)
                    }
                } else {
                    setState { copy(isLoading = false, isUrlValid = false, loadError = AppError.Unknown) }
                }
            }

            WebBrowserUiEvent.OnBackPressed -> {
                if (state.value.canGoBack) {
                    viewModelScope.launch {
                        sendEffect(WebBrowserUiEffect.WebViewGoBack)
                    }
                } else {
                    viewModelScope.launch {
                        sendEffect(WebBrowserUiEffect.NavigateBack)
                    }
                }
            }
        }
    }

    // Only http(s) URLs with a non-blank host are loaded; malformed URLs count as unsupported.
    private fun isSupportedWebUrl(url: String): Boolean {
        // Any exception from URI parsing, such as one caused by a space in the address, is caught
        // and yields false.
        return runCatching {
            val uri = URI(url)
            val scheme = uri.scheme?.lowercase()
            val host = uri.host
            scheme != null && scheme in SUPPORTED_SCHEMES && !host.isNullOrBlank()
        }.getOrDefault(false)
    }

    companion object {
        val factory: ViewModelProvider.Factory = viewModelFactory {
            initializer { WebBrowserViewModel() }
        }

        private val SUPPORTED_SCHEMES = setOf("http", "https")
    }
}
