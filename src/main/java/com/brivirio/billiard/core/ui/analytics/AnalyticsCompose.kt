/*
 * Reports a page as entered when this composable joins composition and as exited when it leaves,
 * only for page ids the mapper recognizes.
 */
package com.brivirio.billiard.core.ui.analytics

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

import com.brivirio.billiard.core.analytics.UmengPageMapper
import com.brivirio.billiard.core.analytics.UmengTrack

@Composable
fun AnalyticsPageEffect(pageId: String, sourcePage: String? = null, targetId: String? = null) {
    // Changing any key disposes the old effect first, so the previous page is exited before the
    // new one is entered.
    DisposableEffect(pageId, sourcePage, targetId) {
        val mappedPage = UmengPageMapper.toPageId(pageId)
        if (mappedPage != null) {
            UmengTrack.pageEntered(
                mappedPage,
                UmengPageMapper.toSourcePageId(sourcePage),
                targetId,
            )
        }
        onDispose {
            if (mappedPage != null) UmengTrack.pageExited(mappedPage)
        }
    }
}
