/*
 * Draws a full-size year picker: a white list of year rows stacked above a scrim that fills the
 * remaining height. Tapping a row reports that year through onYearSelected, and tapping the scrim
 * calls onDismissRequest. Nothing here hides the popup after a selection, so the caller decides
 * when it is shown. The highlighted row is whichever year equals selectedYear, and every test tag
 * is built from testTagPrefix.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme

@Composable
fun BilliardYearFilterPopup(
    selectedYear: Int,
    availableYears: List<Int>,
    onDismissRequest: () -> Unit,
    onYearSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    testTagPrefix: String = "billiard_year_filter",
    yearLabel: @Composable (Int) -> String = { year ->
        year.toString()
    }
) {
    // With no years there is nothing to pick, so nothing is drawn, not even the scrim, and no
    // dismiss tap can happen.
    if (availableYears.isEmpty()) {
        return
    }
    Column(
        modifier = modifier
            .fillMaxSize()
            .testTag("${testTagPrefix}_menu")
    ) {
        val menuInteractionSource = remember { MutableInteractionSource() }
        // Swallows taps on the menu so they don't reach the scrim below
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(BilliardPalette.white)
                .clickable(
                    interactionSource = menuInteractionSource,
                    indication = null
                ) {}
        ) {
            // Rows follow list order, and a year repeated in the list would produce two rows with
            // the same test tag.
            availableYears.forEach { year ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(YearFilterLayout.itemHeight)
                        .testTag("${testTagPrefix}_option_$year")
                        .clickable { onYearSelected(year) },
                    contentAlignment = Alignment.Center
                ) {
                    // For example, with selectedYear 2024 only the 2024 row gets the accent color,
                    // and if selectedYear is not in the list, no row is highlighted.
                    Text(
                        text = yearLabel(year),
                        color = if (year == selectedYear) {
                            BilliardPalette.color12B978
                        } else {
                            BilliardPalette.color102023
                        },
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        style = BilliardTheme.typography.body1
                    )
                }
            }
        }
        val scrimInteractionSource = remember { MutableInteractionSource() }
        // weight(1f) gives the scrim all the height left under the menu, so a tap anywhere below
        // the list dismisses, with no ripple since indication is null.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(YearFilterLayout.scrimColor)
                .clickable(
                    interactionSource = scrimInteractionSource,
                    indication = null,
                    onClick = onDismissRequest
                )
        )
    }
}
