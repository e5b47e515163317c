/*
 * Lays out a dialog as a title, a vertically scrolling content column and an actions row, sizing
 * the whole dialog against a height cap taken from the viewport. The measure pass measures title
 * and actions first, passes their combined height to calculateEffectiveDialogMaxHeight, and then
 * gives the content only the height left under the resulting cap. Actions are pinned to the bottom
 * edge, so any extra height from minHeight appears between content and actions. The viewport
 * height comes from LocalBilliardViewportMetrics, or from the screen height when that local is
 * null.
 */
package com.brivirio.billiard.core.ui.component

import androidx.annotation.VisibleForTesting
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.LocalBilliardViewportMetrics

@Composable
fun BilliardAdaptiveDialogLayout(
    title: @Composable () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
    actions: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    minHeight: Dp = BilliardDialogDefaults.NoMinHeight,
    maxHeightFraction: Float = BilliardDialogDefaults.MaxHeightFraction,
    hardMaxHeightFraction: Float = BilliardDialogDefaults.HardMaxHeightFraction,
    absoluteMaxHeight: Dp = BilliardDialogDefaults.AbsoluteMaxHeight,
    minContentViewportHeight: Dp = BilliardDialogDefaults.MinContentViewportHeight,
) {
    // Fractions out of range throw IllegalArgumentException during composition; the hard fraction
    // may not be below the soft one.
    require(maxHeightFraction in 0f..1f)
    require(hardMaxHeightFraction in maxHeightFraction..1f)
    // Read here in composition, because the measure lambda below is not composable and cannot read
    // composition locals.
    val viewportHeight = billiardViewportHeight()
    Layout(
        content = {
            Column(horizontalAlignment = horizontalAlignment) { title() }
            BilliardScrollableDialogContent(contentModifier, horizontalAlignment, content)
            Column(horizontalAlignment = horizontalAlignment) { actions() }
        },
        modifier = modifier,
    ) { measurables, constraints ->
        check(measurables.size == DialogSlotCount)
        // Title and actions are measured first; the content gets whatever height remains.
        val unboundedConstraints = constraints.copy(minWidth = 0, minHeight = 0)
        // Only the minimum constraints are cleared, so title and actions keep the parent's maximum
        // width and height and are not limited by the dialog cap.
        val titlePlaceable = measurables[TitleSlot].measure(unboundedConstraints)
        val actionsPlaceable = measurables[ActionsSlot].measure(unboundedConstraints)
        val reservedHeight = titlePlaceable.height + actionsPlaceable.height
        val finalMaxHeight = calculateEffectiveDialogMaxHeight(
            availableHeight = if (constraints.maxHeight != Constraints.Infinity) {
                // A bounded parent can shrink the usable height below the viewport, so the smaller
                // of the two is used.
                minOf(constraints.maxHeight, viewportHeight.roundToPx())
            } else {
                // An unbounded parent, such as a scrolling container, leaves the viewport height
                // as the only limit.
                viewportHeight.roundToPx()
            },
            reservedHeight = reservedHeight,
            maxHeightFraction = maxHeightFraction,
            hardMaxHeightFraction = hardMaxHeightFraction,
            absoluteMaxHeight = absoluteMaxHeight.roundToPx(),
            minContentViewportHeight = minContentViewportHeight.roundToPx(),
        )
        // Content gets the cap minus title and actions, floored at 0 when those two already fill
        // the cap; anything taller scrolls inside the column.
        val contentPlaceable = measurables[ContentSlot].measure(
            unboundedConstraints.copy(
                maxHeight = (finalMaxHeight - reservedHeight).coerceAtLeast(0),
            ),
        )
        // The dialog is as wide as its widest slot, clamped to the parent's width range.
        val measuredWidth = maxOf(
            titlePlaceable.width,
            contentPlaceable.width,
            actionsPlaceable.width,
        ).coerceIn(constraints.minWidth, constraints.maxWidth)
        // minHeight is itself capped by finalMaxHeight, so with a 500px minHeight, a 400px cap and
        // 300px of slots, the dialog measures 400px.
        val measuredHeight = maxOf(
            reservedHeight + contentPlaceable.height,
            minOf(minHeight.roundToPx(), finalMaxHeight),
        ).coerceIn(constraints.minHeight, constraints.maxHeight)

        layout(measuredWidth, measuredHeight) {
            titlePlaceable.placeRelative(
                horizontalAlignment.align(titlePlaceable.width, measuredWidth, layoutDirection),
                0,
            )
            // Content sits directly below the title, whatever the total height.
            contentPlaceable.placeRelative(
                horizontalAlignment.align(contentPlaceable.width, measuredWidth, layoutDirection),
                titlePlaceable.height,
            )
            // Actions stick to the bottom edge of the dialog.
            actionsPlaceable.placeRelative(
                horizontalAlignment.align(actionsPlaceable.width, measuredWidth, layoutDirection),
                measuredHeight - actionsPlaceable.height,
            )
        }
    }
}

/**
 * The scroll state is remembered, so the scroll position survives recomposition.
 */
@Composable
fun BilliardScrollableDialogContent(
    modifier: Modifier = Modifier,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = modifier.verticalScroll(rememberScrollState()),
        horizontalAlignment = horizontalAlignment,
        content = content,
    )
}

/**
 * Limits height to the smaller of a viewport fraction and an absolute value, without reserving
 * room for title or actions; an 800dp viewport at 0.5 against a 560dp limit gives 400dp.
 */
@Composable
fun Modifier.billiardDialogHeightLimit(
    maxHeightFraction: Float = BilliardDialogDefaults.MaxHeightFraction,
    absoluteMaxHeight: Dp = BilliardDialogDefaults.AbsoluteMaxHeight,
): Modifier {
    require(maxHeightFraction in 0f..1f)
    return heightIn(max = minOf(billiardViewportHeight() * maxHeightFraction, absoluteMaxHeight))
}

@Composable
private fun billiardViewportHeight(): Dp {
    // Falls back to the screen height when no viewport metrics are provided.
    return LocalBilliardViewportMetrics.current?.height
        ?: LocalConfiguration.current.screenHeightDp.dp
}

/**
 * For example, 400 available, 300 reserved, fractions 0.8 and 0.95, absolute 600 and minimum
 * content 120 give 320, then 420 from the reserve floor, and a final cap of 380.
 */
@VisibleForTesting
internal fun calculateEffectiveDialogMaxHeight(
    availableHeight: Int,
    reservedHeight: Int,
    maxHeightFraction: Float,
    hardMaxHeightFraction: Float,
    absoluteMaxHeight: Int,
    minContentViewportHeight: Int,
): Int {
    require(availableHeight >= 0)
    require(reservedHeight >= 0)
    require(maxHeightFraction in 0f..1f)
    require(hardMaxHeightFraction in maxHeightFraction..1f)
    require(absoluteMaxHeight >= 0)
    require(minContentViewportHeight >= 0)
    // toInt truncates the fractional pixels.
    val fractionHeight = (availableHeight * maxHeightFraction).toInt()
    val absoluteHeight = minOf(fractionHeight, absoluteMaxHeight)
    // This floor can lift the target above both the fraction and the absolute limit, so title,
    // actions and the minimum content height still fit; only the hard fraction below overrides it.
    val targetHeight = maxOf(absoluteHeight, reservedHeight + minContentViewportHeight)
    return targetHeight.coerceAtMost((availableHeight * hardMaxHeightFraction).toInt())
}

/**
 * Indices follow the order in which the Layout content lambda emits title, content and actions.
 */
private const val DialogSlotCount = 3
private const val TitleSlot = 0
private const val ContentSlot = 1
private const val ActionsSlot = 2
