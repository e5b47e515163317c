/*
 * Immutable state for the About Us screen: loading and error status, fetched info, update and
 * version configs, the installed version, and flags for the two dialogs.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.data.repository.AboutUsInfo
import com.brivirio.billiard.core.data.repository.NowVersionConfig
import com.brivirio.billiard.core.data.repository.WeakUpdateConfig
import com.brivirio.billiard.core.ui.mvi.UiState

data class AboutUsUiState(
    val isLoading: Boolean = false,
    val error: AppError? = null,
    val info: AboutUsInfo? = null,
    val installedVersion: InstalledAppVersion = InstalledAppVersion(),
    val weakUpdate: WeakUpdateConfig? = null,
    val nowVersion: NowVersionConfig? = null,
    val showBusinessLicenseDialog: Boolean = false,
    val showUpdateDialog: Boolean = false,
) : UiState {
    /**
     * True only when nothing is loading, no error is held and no info has arrived; the all-default
     * state, for example, counts as empty.
     */
    val isEmpty: Boolean
        get() = !isLoading && error == null && info == null
}
