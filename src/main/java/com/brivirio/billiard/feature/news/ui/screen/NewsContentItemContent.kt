/*
 * Renders one recommended match in a lazy list. invoke reads the match at the given position,
 * picks a width, builds remembered open-detail and reservation handlers, and hands them with the
 * match to RecommendedMatchListItem. isSingleMatch chooses between filling the parent's width and
 * a fixed card width. The player callback is passed through without a wrapper.
 */
package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

import com.brivirio.billiard.feature.news.ui.vm.RecommendedMatchUiItem

import kotlin.jvm.internal.Lambda

class NewsContentItemContent(
    private val items: List<RecommendedMatchUiItem>,
    private val isSingleMatch: Boolean,
    private val onOpenMatchDetail: (RecommendedMatchUiItem) -> Unit,
    private val onReservationClick: (RecommendedMatchUiItem) -> Unit,
    private val onPlayerClick: (RecommendedMatchUiItem) -> Unit,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C214@10657L26:LazyDsl.kt#428nma")
        // Scope change bits are kept from changed if the caller set them; otherwise they are 4
        // when the composer sees a new scope and 2 when it does not.
        val scopeDirty = if ((changed and 6) == 0) {
            changed or (if (composer.changed(scope)) 4 else 2)
        } else { changed }
        // Index bits follow as 32 or 16; for example, changed = 0, the same scope and a new index
        // give 2 or 32 = 34.
        val dirty = if ((changed and 48) == 0) {
            scopeDirty or (if (composer.changed(index)) 32 else 16)
        } else { scopeDirty }
        // The body runs unless the masked bits equal 146 (both arguments marked same, bit 128 set,
        // bit 1 clear), in which case the composer may skip it.
        if (composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1091073711, dirty, -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            }
            // Throws IndexOutOfBoundsException if index is outside items.
            val match = items[index]
            composer.startReplaceGroup(-910300458)
            sourceInformation(composer, "CN(index,match)*795@36008L31,797@36173L32,791@35746L824:NewsScreen.kt#qcw6da")
            // fillParentMaxWidth belongs to the lazy item scope, so with(scope) is needed to call
            // it. A lone match spans the list's width, while several matches use
            // RECOMMENDED_MATCH_CARD_WIDTH each.
            val modifier = if (isSingleMatch) {
                with(scope) { Modifier.fillParentMaxWidth() }
            } else {
                Modifier.width(RECOMMENDED_MATCH_CARD_WIDTH)
            }
            sourceInformationMarkerStart(composer, -29356940, "CC(remember):NewsScreen.kt#9igjgp")
            // match is compared with changed, i.e. by equals, so an equal but new match object
            // keeps the old handler.
            val openInvalid = composer.changed(onOpenMatchDetail) or composer.changed(match)
            var openAction = composer.rememberedValue()
            if (openInvalid || openAction === Composer.Empty) {
                openAction = NewsContentOpenMatchDetailAction(onOpenMatchDetail, match)
                composer.updateRememberedValue(openAction)
            }
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, -29351659, "CC(remember):NewsScreen.kt#9igjgp")
            // The reservation handler is kept the same way, so it stays the same object while its
            // callback and the match compare equal.
            val reservationInvalid = composer.changed(onReservationClick) or composer.changed(match)
            var reservationAction = composer.rememberedValue()
            if (reservationInvalid || reservationAction === Composer.Empty) {
                reservationAction = NewsContentReservationAction(onReservationClick, match)
                composer.updateRememberedValue(reservationAction)
            }
            sourceInformationMarkerEnd(composer)
            // onPlayerClick already takes the match as its argument and is passed through
            // directly, without a remembered wrapper.
            RecommendedMatchListItem(
                isSingleMatch = isSingleMatch,
                index = index,
                match = match,
                onOpenMatchDetail = openAction as () -> Unit,
                onReservationClick = reservationAction as () -> Unit,
                onPlayerClick = onPlayerClick,
                modifier = modifier,
                composer = composer,
                changed = dirty and 112,
                changed1 = 0,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
