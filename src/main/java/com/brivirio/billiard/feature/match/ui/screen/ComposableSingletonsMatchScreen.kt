/*
 * Supplies two composable lambdas for the match list screen: a small selected-state icon and a
 * full sample of MatchScreenContent. The sample builds a MatchUiState by hand from three event
 * platforms and the cards returned by previewCards(). It groups those cards under one date section
 * and passes empty or pass-through callbacks.
 */
package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource

import com.brivirio.billiard.core.data.repository.EventPlatform
import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.component.BilliardMatchBattleGroupUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchDateHeaderUiModel
import com.brivirio.billiard.core.ui.component.BilliardMatchRelativeDate
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.match.ui.vm.MatchDateSectionUi
import com.brivirio.billiard.feature.match.ui.vm.MatchUiState

/** Composable lambdas shared by the match screen and its previews. */
internal object `ComposableSingletons$MatchScreenKt` {

    /**
     * Color.Unspecified turns off tinting so the drawable keeps its own colors; a null
     * contentDescription leaves the icon out of accessibility announcements.
     */
    internal val `lambda$-1178047431`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_selected_true),
            contentDescription = null,
            modifier = Modifier.size(BilliardTheme.dimens.iconSmall),
            tint = Color.Unspecified,
        )
    }

    /**
     * The first preview card becomes the group headline, the rest go to matches, and groupTotal
     * counts them all; with four cards that gives one headline, three matches and a total of 4.
     * previewCards() must return at least one card, since first() throws on an empty list. The
     * final argument runs the lambda it is given straight away.
     */
    internal val `lambda$1151402209`: @Composable () -> Unit = {
        val previewCards = previewCards()
        MatchScreenContent(
            MatchUiState(
                matchScenes = listOf(
                    EventPlatform(id = "QIAOSHI", name = "乔氏"),
                    EventPlatform(id = "DUYA", name = "独牙"),
                    EventPlatform(id = "KANGXI", name = "康溪盛世"),
                ),
                groupedMatchSections = listOf(
                    MatchDateSectionUi(
                        dateText = "2026-05-21",
                        dateHeader = BilliardMatchDateHeaderUiModel(
                            dateText = "2026-05-21",
                            relativeDate = BilliardMatchRelativeDate.Yesterday,
                            weekdayText = "星期四",
                        ),
                        groups = listOf(
                            BilliardMatchBattleGroupUiModel(
                                tournamentId = "preview_group",
                                tournamentName = "乔氏大师赛",
                                groupTotal = previewCards.size,
                                headline = previewCards.first(),
                                matches = previewCards.drop(1),
                            ),
                        ),
                    ),
                ),
                noMoreData = true,
                hasLoadedLocalRaw = true,
                hasAppliedFirstRender = true,
            ),
            "preview",
            null,
            {},
            { it() },
        )
    }
}
