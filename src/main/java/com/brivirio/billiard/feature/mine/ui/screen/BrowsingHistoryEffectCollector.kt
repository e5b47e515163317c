/*
 * Turns browsing-history UI effects into actions: opening news or video screens through the news
 * entry point, or showing short toasts. Before navigating, it stores the effect's refresh flag in
 * the shared MutableState, which the screen can read when it resumes.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.feature.mine.ui.vm.BrowsingHistoryUiEffect
import com.brivirio.billiard.feature.news.api.NewsDetailArgs
import com.brivirio.billiard.feature.news.api.NewsEntryProvider
import kotlinx.coroutines.flow.FlowCollector

internal class BrowsingHistoryEffectCollector(
    private val context: Context,
    private val refreshCollectedOnResume: MutableState<Boolean>
) : FlowCollector<BrowsingHistoryUiEffect> {
    override suspend fun emit(value: BrowsingHistoryUiEffect){
        when (value) {
            is BrowsingHistoryUiEffect.NavigateNewsDetail -> {
                // When no news entry is found, the effect is dropped silently: no flag is written
                // and no screen opens.
                val entry = NewsEntryProvider.find()
                if (entry != null) {
                    // The flag is written before the detail screen is opened, so the value is
                    // already stored by the time the new screen starts.
                    refreshCollectedOnResume.value = value.refreshCollectedOnReturn
                    entry.openDetail(context, NewsDetailArgs(value.newsId))
                }
            }
            is BrowsingHistoryUiEffect.NavigateVideoDetail -> {
                val entry = NewsEntryProvider.find()
                if (entry != null) {
                    refreshCollectedOnResume.value = value.refreshCollectedOnReturn
                    entry.openVideoPlayer(context, value.newsId)
                }
            }

            is BrowsingHistoryUiEffect.ShowToast -> AppToast.makeText(context, value.messageResId, android.widget.Toast.LENGTH_SHORT).show()
            is BrowsingHistoryUiEffect.ShowToastMessage ->
                AppToast.makeText(context, value.message, android.widget.Toast.LENGTH_SHORT).show()
        }
    }
}
