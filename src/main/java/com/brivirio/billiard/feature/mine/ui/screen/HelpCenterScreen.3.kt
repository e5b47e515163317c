package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import com.brivirio.billiard.core.ui.theme.BilliardTheme

// Hero with search on top; the category card row overlaps the hero's bottom edge
// by categorySheetOverlap and sits on a surface-colored area below it.
@Composable
private fun HelpHeroWithCategories(
    searchKeyword: String,
    onSearchKeywordChanged: (String) -> Unit,
    onCategoryClick: (String) -> Unit,
) {
    val shape = RoundedCornerShape(HelpCenterLayout.categoryCardRadius)
    val sheetOverlap = HelpCenterLayout.categorySheetOverlap
    val shadowPad = HelpCenterLayout.categoryCardShadowPad
    // Height of the part below the hero: the card area minus the overlap, plus room for the shadow
    val bottomAreaHeight = HelpCenterLayout.categoryAreaHeight - sheetOverlap + shadowPad

    // Total height is heroHeight + bottomAreaHeight. For example, with categoryAreaHeight 100,
    // overlap 24 and shadowPad 8, it is hero + 84, and the card area (top at hero - 24, height
    // 108) ends exactly at the bottom.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(HelpCenterLayout.heroHeight + bottomAreaHeight)
    ) {
        HelpHero(
            searchKeyword,
            onSearchKeywordChanged,
            Modifier
                .fillMaxWidth()
                .height(HelpCenterLayout.heroHeight)
                .align(Alignment.TopCenter),
        )

        // Starts exactly at the hero's bottom edge, so only the overlapping card covers the hero.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(bottomAreaHeight)
                .align(Alignment.BottomCenter)
                .background(BilliardTheme.colors.surface)
        )

        // The extra shadowPad height keeps the card's shadow inside the outer Box.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = HelpCenterLayout.heroHeight - sheetOverlap)
                .padding(horizontal = HelpCenterLayout.categoryCardHorizontalMargin)
                .fillMaxWidth()
                .height(HelpCenterLayout.categoryAreaHeight + shadowPad)
        ) {
            // Separate shadow layer with clip = false, because the row below clips itself to the
            // shape and would cut off its own shadow. It is declared before the row so it draws
            // underneath.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(HelpCenterLayout.categoryAreaHeight)
                    .align(Alignment.TopCenter)
                    .shadow(
                        elevation = HelpCenterLayout.categoryCardElevation,
                        shape = shape,
                        clip = false,
                    )
            )

            HelpCategoryRow(
                onCategoryClick,
                Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .clip(shape)
                    .background(BilliardTheme.colors.surface),
            )
        }
    }
}
