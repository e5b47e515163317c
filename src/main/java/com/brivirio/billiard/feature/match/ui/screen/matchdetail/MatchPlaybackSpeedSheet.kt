/*
 * Renders a bottom-sheet wheel picker for the playback rate, plus a label formatter used for its
 * rows. The wheel is a LazyColumn that repeats the seven options over many cycles so it seems
 * endless, and it starts at the middle cycle. A derived state tracks which row sits nearest the
 * viewport center, and an effect copies that row's rate into pendingRate. Nothing is reported
 * while scrolling: only the confirm button passes pendingRate to onSpeedSelected and then calls
 * onDismiss, while cancel calls onBack. The initial positioning and row taps both go through
 * centerItem.
 */
package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivirio.billiard.core.ui.R as CoreUiR
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.match.R
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Ordered rate choices. Both the label formatter and the wheel index into this list, and the
 * wheel's wrap-around arithmetic uses its size.
 */
val MatchPlaybackSpeedOptions = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f, 3f)

/**
 * Snaps any rate to the nearest option before formatting, so 1.1 becomes 1f (distance 0.1 versus
 * 0.15 to 1.25) and is shown as "1.0x", while 0.75 prints as "0.75x". The elvis fallback applies
 * only if the option list is empty.
 */
fun formatMatchPlaybackSpeedLabel(rate: Float): String {
    val normalized = MatchPlaybackSpeedOptions.minByOrNull { kotlin.math.abs(it - rate) } ?: rate
    // Values within 0.001 of a whole number take the integer branch, e.g. 2f gives "2.0x".
    return if (kotlin.math.abs(normalized - normalized.toInt()) < 0.001f) {
        "${normalized.toInt()}.0x"
    } else {
        "${normalized}x"
    }
}

@Composable
fun MatchPlaybackSpeedSheet(
    selectedRate: Float,
    onDismiss: () -> Unit,
    onSpeedSelected: (Float) -> Unit,
    onBack: () -> Unit = onDismiss
) {
    // Opens fully expanded, with no half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val count = MatchPlaybackSpeedOptions.size
    // A rate that matches no option within 0.001 yields -1, which is coerced to 0, so the wheel
    // then starts on the first option.
    val initialRateIndex = MatchPlaybackSpeedOptions
        .indexOfFirst { kotlin.math.abs(it - selectedRate) < 0.001f }
        .coerceAtLeast(0)
    // Start in the middle of the looped list so it can be scrolled both ways.
    val initialCenteredIndex = remember(initialRateIndex) {
        // With 7 options this is 35000 plus the option index, the midpoint of the 70000 rows. For
        // example, 1.5f (index 4) gives 35004, and 35004 floorMod 7 is 4 again.
        count * 5000 + initialRateIndex
    }
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = initialCenteredIndex)
    // Snap fling makes a fling settle on an item boundary rather than between rows.
    val flingBehavior = rememberSnapFlingBehavior(lazyListState = listState)
    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()
    val itemHeightPx = with(density) { SpeedItemHeight.roundToPx() }
    val listHeightPx = with(density) { SpeedPickerHeight.roundToPx() }
    // Half of the height left over after one row, e.g. (248 − 44) / 2 = 102 dp, padded above and
    // below so even the first and last rows can scroll to the middle.
    val contentPadding = with(density) {
        ((listHeightPx - itemHeightPx) / 2).coerceAtLeast(0).toDp()
    }
    // Middle of the picker in pixels, passed to centerItem as the target for a row's center.
    val containerCenterPx = listHeightPx / 2f
    val typography = BilliardTheme.typography
    // Larger style for the centered row. It is remembered per typography, so the copy is not
    // rebuilt on every recomposition.
    val speedNumberTextStyle = remember(typography) {
        asSingleLine(typography.numberH1).copy(
            fontSize = 22.sp,
            lineHeight = 22.sp
        )
    }
    val speedBodyTextStyle = remember(typography) {
        asSingleLine(typography.body1).copy(
            fontSize = 16.sp,
            lineHeight = 16.sp
        )
    }
    // Rate that confirm will report. It resets whenever selectedRate changes, and a non-positive
    // input falls back to 1f.
    var pendingRate by remember(selectedRate) {
        mutableFloatStateOf(if (selectedRate > 0f) selectedRate else 1f)
    }

    // Recomputed only when the layout info it reads changes. It picks the visible row whose
    // midpoint lies nearest the viewport midpoint, and falls back to the starting index when no
    // rows are laid out yet.
    val centeredVirtualIndex by remember {
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            val center = layoutInfo.viewportStartOffset + layoutInfo.viewportSize.height / 2
            layoutInfo.visibleItemsInfo
                .minByOrNull { item ->
                    kotlin.math.abs(item.offset + item.size / 2 - center)
                }
                ?.index ?: initialCenteredIndex
        }
    }
    // Maps the virtual row back to an option; floorMod keeps the index within 0..count-1.
    val centeredRate = MatchPlaybackSpeedOptions[centeredVirtualIndex.floorMod(count)]

    // Jumps the wheel so the starting row sits under the indicators. It reruns only if the
    // starting index changes.
    LaunchedEffect(initialCenteredIndex) {
        listState.centerItem(initialCenteredIndex, containerCenterPx, itemHeightPx)
    }
    // Keeps pendingRate following the wheel as it scrolls. It also runs on first composition, so
    // pendingRate then equals whatever row is centered.
    LaunchedEffect(centeredRate) {
        pendingRate = centeredRate
    }

    // Dismissing by swipe or by tapping outside goes to onDismiss without reporting a rate.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(
            topStart = BilliardTheme.dimens.radiusExtraLarge,
            topEnd = BilliardTheme.dimens.radiusExtraLarge
        ),
        containerColor = BilliardPalette.background,
        dragHandle = null
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(bottom = BilliardTheme.dimens.spacingLarge),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        vertical = BilliardTheme.dimens.spacingLarge
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.match_detail_playback_speed),
                    color = BilliardTheme.colors.monthTextColor,
                    textAlign = TextAlign.Center,
                    style = BilliardTheme.typography.subtitle700,
                )
            }

            // Fixed-height white frame that holds the wheel, with the center indicators drawn over
            // it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(SpeedPickerHeight)
                    .padding(horizontal = BilliardTheme.dimens.spacingLarge)
                    .background(
                        color = Color.White,
                        shape = RoundedCornerShape(8.dp)
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth(),
                    state = listState,
                    contentPadding = PaddingValues(vertical = contentPadding),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    flingBehavior = flingBehavior
                ) {
                    // 70000 rows in total; each row picks its rate by wrapping its virtual index.
                    items(count * SpeedLoopCycles) { index ->
                        val rate = MatchPlaybackSpeedOptions[index.floorMod(count)]
                        // Compares virtual indices, so only the one centered copy is highlighted,
                        // not every row that carries the same rate.
                        val isSelected = index == centeredVirtualIndex
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(SpeedItemHeight)
                                .clickable {
                                    // Tapping a row only centers it, without animation. The
                                    // derived center and the effect then update pendingRate, and
                                    // nothing is reported until confirm.
                                    coroutineScope.launch {
                                        listState.centerItem(index, containerCenterPx, itemHeightPx)
                                    }
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = formatMatchPlaybackSpeedLabel(rate),
                                color = if (isSelected) {
                                    BilliardPalette.color12B978
                                } else {
                                    SpeedUnselectedTextColor
                                },
                                style = if (isSelected) {
                                    speedNumberTextStyle
                                } else {
                                    speedBodyTextStyle
                                },
                                maxLines = 1
                            )
                        }
                    }
                }
                // Drawn after the list so it sits on top, one row high, at the picker's vertical
                // center.
                SpeedSelectionIndicators(modifier = Modifier.align(Alignment.Center))
            }

            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingExtraLarge))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = BilliardTheme.dimens.spacingLarge),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Cancel calls onBack, which defaults to onDismiss when the caller supplies none.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp)
                        .clip(RoundedCornerShape(BilliardTheme.dimens.radiusMedium))
                        .background(BilliardPalette.gray300)
                        .clickable(onClick = onBack),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(CoreUiR.string.common_cancel),
                        color = BilliardTheme.colors.monthTextColor,
                        textAlign = TextAlign.Center,
                        style = asSingleLine(BilliardTheme.typography.subtitle700),

                        )
                }
                Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingMedium))
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp)
                        .clip(RoundedCornerShape(BilliardTheme.dimens.radiusMedium))
                        .background(BilliardPalette.color12B978)
                        .clickable {
                            // Reports the centered rate first, then closes the sheet.
                            onSpeedSelected(pendingRate)
                            onDismiss()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.match_detail_playback_speed_confirm),
                        color = Color.White,
                        textAlign = TextAlign.Center,
                        style = asSingleLine(BilliardTheme.typography.subtitle700),
                    )
                }
            }
        }
    }
}

/**
 * Draws two marker halves across the center row, each spanning half the width. The left half holds
 * a triangle and a line, and the right half holds a line and a mirrored triangle.
 * SpeedIndicatorTextGap keeps the middle clear for the label.
 */
@Composable
private fun SpeedSelectionIndicators(modifier: Modifier = Modifier) {
    val indicatorColor = BilliardPalette.color12B978
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(SpeedItemHeight),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .fillMaxWidth(0.5f)
                .padding(start = SpeedIndicatorSideInset, end = SpeedIndicatorTextGap),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_speed_sheet_triangle),
                contentDescription = null,
                modifier = Modifier.size(SpeedIndicatorTriangleSize),
                contentScale = ContentScale.Fit
            )
            // The line stretches over whatever width the triangle leaves, and is rounded only at
            // the end facing the label.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(SpeedIndicatorLineThickness)
                    .clip(
                        RoundedCornerShape(
                            topEnd = SpeedIndicatorLineThickness / 2,
                            bottomEnd = SpeedIndicatorLineThickness / 2
                        )
                    )
                    .background(indicatorColor)
            )
        }
        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .fillMaxWidth(0.5f)
                .padding(start = SpeedIndicatorTextGap, end = SpeedIndicatorSideInset),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(SpeedIndicatorLineThickness)
                    .clip(
                        RoundedCornerShape(
                            topStart = SpeedIndicatorLineThickness / 2,
                            bottomStart = SpeedIndicatorLineThickness / 2
                        )
                    )
                    .background(indicatorColor)
            )
            // A horizontal flip through scaleX -1 makes the same drawable point the opposite way
            // on the right side.
            Image(
                painter = painterResource(id = R.drawable.ic_speed_sheet_triangle),
                contentDescription = null,
                modifier = Modifier
                    .size(SpeedIndicatorTriangleSize)
                    .graphicsLayer { scaleX = -1f },
                contentScale = ContentScale.Fit
            )
        }
    }
}

/**
 * Modulo that never returns a negative value, unlike Kotlin's %. For example, -3 floorMod 7 gives
 * 4 instead of -3. A size of zero throws ArithmeticException.
 */
private fun Int.floorMod(size: Int): Int {
    val mod = this % size
    return if (mod >= 0) mod else mod + size
}

// Scrolls to the item, then nudges it so its center lines up with the container center.
internal suspend fun LazyListState.centerItem(
    index: Int,
    containerCenterPx: Float,
    itemHeightPx: Int,
    animate: Boolean = false
) {
    if (animate) {
        animateScrollToItem(index)
    } else {
        scrollToItem(index)
    }
    // If the target row is not among the visible items after the jump, the function returns
    // without adjusting.
    val item = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index } ?: return
    // A positive delta means the row's center lies below the target. For example, offset 100 and
    // size 44 give a center of 122; with a target of 124, delta is -2, and scrollBy(-2) moves the
    // row down two pixels onto the target.
    val delta = item.offset + item.size / 2f - containerCenterPx
    // Differences of half a pixel or less are ignored, and so are differences larger than one row
    // height, which are left uncorrected.
    if (kotlin.math.abs(delta) > 0.5f && kotlin.math.abs(delta) <= itemHeightPx) {
        if (animate) {
            animateScrollBy(delta)
        } else {
            scrollBy(delta)
        }
    }
}

/**
 * Number of times the options repeat. Starting at the middle cycle leaves about 35000 rows of
 * scroll in each direction.
 */
private const val SpeedLoopCycles = 10_000

/**
 * Height of each row and of the indicator overlay; contentPadding and centerItem both derive from
 * it.
 */
private val SpeedItemHeight = 44.dp
/**
 * Height of the picker; half of it is the center target.
 */
private val SpeedPickerHeight = 248.dp
private val SpeedIndicatorSideInset = 16.dp
/**
 * Space each half leaves beside the middle for the centered label.
 */
private val SpeedIndicatorTextGap = 45.dp
private val SpeedIndicatorTriangleSize = 10.dp
private val SpeedIndicatorLineThickness = 2.dp
private val SpeedUnselectedTextColor = Color(0xFF999999)
