package com.brivirio.billiard.feature.match.ui.screen

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.brivirio.billiard.core.data.repository.EventPlatform
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

@Composable
private fun MatchTabItem(
    title: String,
    isSelected: Boolean,
    testTag: String,
    onClick: () -> Unit,
) {
    // Remembered so the same interaction source survives recomposition. With indication null, taps
    // show no ripple.
    val interactionSource = remember {
        MutableInteractionSource()
    }
    Box(
        modifier = Modifier
            .height(MatchLayout.mainTabHeight)
            .testTag(testTag)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.TopCenter
    ) {
        Text(
            text = title,
            style = BilliardTheme.typography.subtitle1.copy(
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
            ).asSingleLine(),
            color = if (isSelected) {
                BilliardTheme.colors.primaryText
            } else {
                MatchLayout.unselectedTabColor
            },
            modifier = Modifier.padding(top = MatchLayout.mainTabTextTop)
        )
        // Only the selected tab draws the indicator, pinned to the bottom while the title stays at
        // the top.
        if (isSelected) {
            MatchGradientTabIndicator(
                modifier = Modifier.align(Alignment.BottomCenter),
                width = MatchLayout.mainTabIndicatorWidth
            )
        }
    }
}

@Composable
private fun MatchGradientTabIndicator(
    modifier: Modifier = Modifier,
    width: Dp = 28.dp,
    height: Dp = 4.dp,
) {
    Box(
        modifier = modifier
            .width(width)
            .height(height)
            .background(
                brush = Brush.horizontalGradient(
                    listOf(
                        BilliardPalette.color12B978,
                        BilliardPalette.color12B978
                    )
                ),
                shape = RoundedCornerShape(BilliardTheme.dimens.radiusTiny)
            )
    )
}

@Composable
private fun MatchFilterCheckIcon(
    color: Color,
    iconSize: Dp
) {
    // The draw lambda is remembered per color, so only a color change rebuilds it.
    val drawScope: DrawScope.() -> Unit = remember(color) {
        {
            // The points are fractions of the canvas, so the tick scales with iconSize. On a
            // 20×20px canvas they are (2.4, 11), (8.4, 16.4) and (18, 4).
            val path = Path().apply {
                moveTo(size.width * 0.12f, size.height * 0.55f)
                lineTo(size.width * 0.42f, size.height * 0.82f)
                lineTo(size.width * 0.90f, size.height * 0.20f)
            }
            drawPath(
                path = path,
                color = color,
                style = Stroke(
                    width = 1.6.dp.toPx(),
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round
                )
            )
        }
    }
    Canvas(
        modifier = Modifier.size(iconSize),
        onDraw = drawScope
    )
}

@Composable
private fun MatchPlatformDropdown(
    expanded: Boolean,
    platforms: List<EventPlatform>,
    selectedIndex: Int,
    onDismiss: () -> Unit,
    onSelected: (Int) -> Unit,
) {
    // Returning before the Popup is composed is what hides the menu, because a Popup shows
    // whenever it is in the composition.
    if (!expanded) return
    val density = LocalDensity.current
    // The Popup offset is in pixels, so the dp values are converted with the current density. The
    // y value adds the icon height so the menu opens below the icon. For example, a total of 32dp
    // at density 3 gives 96px.
    val popupOffset = IntOffset(
        x = with(density) {
            MatchFilterMenuLayout.offsetX.roundToPx()
        },
        y = with(density) {
            (BilliardTheme.dimens.iconLarge + MatchFilterMenuLayout.offsetY)
                .roundToPx()
        }
    )
    Popup(
        alignment = Alignment.TopEnd,
        offset = popupOffset,
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true)
    ) {
        matchPlatformDropdownLambda2(
            platforms = platforms,
            selectedIndex = selectedIndex,
            onSelected = onSelected
        )
    }
}
