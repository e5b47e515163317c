/*
 * One-shot report-screen events: a toast with literal text, a toast from a string resource, or a
 * successful-submit signal.
 */
package com.brivirio.billiard.feature.news.ui.vm

import androidx.annotation.StringRes
import com.brivirio.billiard.core.ui.mvi.UiEffect

sealed interface ReportUiEffect : UiEffect {

    data class ShowToast(val message: String) : ReportUiEffect

    data class ShowToastRes(@StringRes val messageRes: Int) : ReportUiEffect

    data object ReportSuccess : ReportUiEffect
}
