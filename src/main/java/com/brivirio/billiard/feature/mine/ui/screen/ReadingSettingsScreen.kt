/*
 * Shows the reading settings page as a scrollable list of two rows: an auto-play switch and a
 * font-size picker. The switch value lives only in remembered local state, so it starts off each
 * time the screen enters composition. Font size comes from the repository's flow and is written
 * back to the repository. The segmented control keeps no state of its own: it reports a tapped
 * index, the screen turns that index into an AppFontSize by ordinal, and the highlight follows
 * whatever value the flow emits next.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.domain.model.AppFontSize
import com.brivirio.billiard.core.ui.component.ImmersiveTopBar
import com.brivirio.billiard.core.ui.component.ImmersiveTopBarBackButton
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.R

@Composable
fun ReadingSettingsScreen(onBack: () -> Unit) {
    // The repository comes from a global provider rather than a parameter, so this screen always
    // reads and writes the shared instance.
    val mineRepository = RepositoryProvider.mineRepository
    var autoPlay by remember { mutableStateOf(false) }
    // Seeding with the repository's current value lets the first frame show the stored size before
    // the flow emits. For example, a stored size with ordinal 2 highlights the third segment
    // straight away.
    val fontSize by mineRepository.fontSizeFlow.collectAsState(initial = mineRepository.fontSize)

    Scaffold(
        topBar = {
            ImmersiveTopBar(
                title = stringResource(R.string.mine_settings_reading),
                leading = { ImmersiveTopBarBackButton(onClick = onBack) }
            )
        },
        containerColor = BilliardTheme.colors.background
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            // The divider sits inside the same item as its row, so the two scroll together.
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(BilliardTheme.colors.surface)
                        .padding(BilliardTheme.dimens.spacingLarge),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the label all leftover width, which pushes the switch to
                    // the row's end.
                    Text(
                        text = stringResource(R.string.mine_settings_reading_auto_play),
                        style = BilliardTheme.typography.body1,
                        color = BilliardTheme.colors.onSurface,
                        modifier = Modifier.weight(1f)
                    )
                    // Toggling changes only the local state above; nothing here sends the value to
                    // the repository.
                    Switch(
                        checked = autoPlay,
                        onCheckedChange = { autoPlay = it },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = Color.White,
                            checkedTrackColor = BilliardTheme.colors.primary,
                            uncheckedThumbColor = Color.White,
                            uncheckedTrackColor = BilliardTheme.colors.divider,
                            uncheckedBorderColor = Color.Transparent
                        )
                    )
                }
                HorizontalDivider(
                    modifier = Modifier.padding(horizontal = BilliardTheme.dimens.spacingLarge),
                    color = BilliardTheme.colors.divider
                )
            }

            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(BilliardTheme.colors.surface)
                        .padding(BilliardTheme.dimens.spacingLarge),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Like the auto-play label, this label takes the remaining width so the
                    // control sits at the end.
                    Text(
                        text = stringResource(R.string.mine_settings_reading_font_size),
                        style = BilliardTheme.typography.body1,
                        color = BilliardTheme.colors.onSurface,
                        modifier = Modifier.weight(1f)
                    )
                    // Tapping segment 0 calls fromOrdinal(0) and stores the result. The highlight
                    // moves only when fontSizeFlow emits that value, because no local selection
                    // state exists.
                    FontSizeSegmentedControl(
                        selectedIndex = fontSize.ordinal,
                        onSelectedIndexChange = {
                            mineRepository.fontSize = AppFontSize.fromOrdinal(it)
                        }
                    )
                }
                HorizontalDivider(
                    modifier = Modifier.padding(horizontal = BilliardTheme.dimens.spacingLarge),
                    color = BilliardTheme.colors.divider
                )
            }
        }
    }
}

@Composable
private fun FontSizeSegmentedControl(
    selectedIndex: Int,
    onSelectedIndexChange: (Int) -> Unit
) {
    // Each label's list position is used directly as an AppFontSize ordinal, so this order must
    // match the enum's order. A selected ordinal of 3 or more would match no segment and highlight
    // none.
    val labels = listOf(
        stringResource(R.string.mine_settings_reading_font_small),
        stringResource(R.string.mine_settings_reading_font_medium),
        stringResource(R.string.mine_settings_reading_font_large)
    )

    // The outer track is a fixed 32dp tall with a half-transparent background. Its inner padding
    // leaves a gap around the segments.
    Row(
        modifier = Modifier
            .height(32.dp)
            .background(
                BilliardTheme.colors.background.copy(alpha = 0.5f),
                RoundedCornerShape(BilliardTheme.dimens.radiusSmall)
            )
            .padding(BilliardTheme.dimens.spacingTiny),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // At most one segment matches selectedIndex, since indices 0 to 2 are distinct.
        labels.forEachIndexed { index, label ->
            val selected = index == selectedIndex
            // clip comes before background and clickable, so both the selected fill and the touch
            // ripple get the rounded corners. Segments are a fixed 40dp wide, so long translated
            // labels are not given extra room.
            Box(
                modifier = Modifier
                    .width(40.dp)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(BilliardTheme.dimens.radiusTiny))
                    .background(if (selected) BilliardTheme.colors.surface else Color.Transparent)
                    .clickable { onSelectedIndexChange(index) },
                contentAlignment = Alignment.Center
            ) {
                // The selected segment uses bold text in onSurface; the others use normal weight
                // in secondaryText.
                Text(
                    text = label,
                    style = BilliardTheme.typography.caption,
                    color = if (selected) BilliardTheme.colors.onSurface else BilliardTheme.colors.secondaryText,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
    }
}
