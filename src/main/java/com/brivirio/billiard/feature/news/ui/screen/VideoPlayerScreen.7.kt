package com.brivirio.billiard.feature.news.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

@Composable
private fun ActionButton(
    icon: @Composable () -> Unit,
    count: String,
    onClick: () -> Unit,
    enabled: Boolean = true
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.clickable(enabled = enabled, onClick = onClick)
    ) {
        // A fixed 32dp slot keeps counts aligned whatever size each icon draws.
        Box(
            modifier = Modifier.size(32.dp),
            contentAlignment = Alignment.Center
        ) {
            icon()
        }

        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingExtraSmall))
        Text(
            text = count,
            color = Color.White,
            style = BilliardTheme.typography.caption.asSingleLine().copy(
                shadow = Shadow(
                    color = Color(0x4C000000),
                    offset = Offset(2f, 2f),
                    blurRadius = 7f
                )
            )
        )
    }
}

@Composable
private fun BottomInfoSection(
    authorName: String,
    title: String,
    modifier: Modifier = Modifier,
    showText: Boolean = true
) {
    val gradientHeight = 120.dp

    // Background comes before padding, so the gradient also fills the bottom padding. heightIn
    // comes after it, so the 120dp minimum applies inside the padding: the box is at least 120dp
    // plus spacingMedium tall.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.Transparent,
                        Color.Black.copy(alpha = 0.6f),
                        Color.Black
                    )
                )
            )
            .padding(bottom = BilliardTheme.dimens.spacingMedium)
            .heightIn(min = gradientHeight),
        contentAlignment = Alignment.TopStart
    ) {
        // When showText is false, the gradient keeps its full height and only the text is dropped.
        if (showText) {
            // Pinned to the bottom even though the Box aligns children to the top. Taller text
            // grows upward into the gradient.
            Column(
                modifier = Modifier
                    .padding(
                        start = BilliardTheme.dimens.spacingMedium,
                        end = BilliardTheme.dimens.spacingMedium
                    )
                    .align(Alignment.BottomStart),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "@$authorName",
                    color = Color.White,
                    style = BilliardTheme.typography.subtitle700.asSingleLine()
                )

                Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall))
                Text(
                    text = title,
                    color = Color.White,
                    maxLines = 2,
                    style = BilliardTheme.typography.body1
                )

                // Keeps the text a fixed 34dp above the padded bottom edge.
                Spacer(modifier = Modifier.height(34.dp))
            }
        }
    }
}
