/*
 * Builds an edge-to-edge top bar for screens that draw under the status bar, plus a rounded square
 * back button meant for its slots. ImmersiveTopBar stacks a spacer sized by the status-bar inset
 * above a 48dp row holding a leading slot, a centred title and a trailing slot. Callers pass the
 * back button or other content as the leading or trailing lambdas. immersiveTopBarInsets returns
 * the top side of the status-bar and display-cutout insets combined, for callers that need that
 * inset on its own.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

/** 沉浸式顶部栏适配状态栏与屏幕顶部异形区（仅取顶部）。 */
@Composable
fun immersiveTopBarInsets(): WindowInsets = WindowInsets.statusBars
    .union(WindowInsets.displayCutout)
    .only(WindowInsetsSides.Top)

/** 沉浸式顶部栏：处理状态栏 inset，下方为 48dp 导航内容区 */
@Composable
fun ImmersiveTopBar(
    title: String,
    modifier: Modifier = Modifier,
    containerColor: Color = Color.Transparent,
    contentHorizontalPadding: Dp = BilliardTheme.dimens.spacingLarge14,
    titleColor: Color = BilliardTheme.colors.onSurface,
    titleFontWeight: FontWeight = FontWeight.ExtraBold,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null
) {
    // The surface wraps the spacer as well as the row, so containerColor also paints the area
    // behind the status bar.
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = containerColor
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // The spacer has no content, so its height comes only from statusBarsPadding. With no
            // status-bar inset it shrinks to zero and the row starts at the very top.
            // Display-cutout insets are not added here.
            Spacer(
                Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
            )
            // Height is fixed at 48dp. The horizontal padding is inside the full width, so the
            // slots and the title share the width minus twice contentHorizontalPadding.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .padding(horizontal = contentHorizontalPadding),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Both side boxes reserve at least 48dp even when empty. The title stays centred
                // while the leading and trailing content are each no wider than that. A wider slot
                // pushes the title off centre.
                Box(
                    modifier = Modifier.widthIn(min = 48.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    if (leading != null) { leading() }
                }
                // weight(1f) gives the title all width left after the two slots. A long title
                // stays on one line and ends in an ellipsis. The theme's letter spacing is set to
                // zero.
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = titleColor,
                    fontWeight = titleFontWeight,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    style = asSingleLine(BilliardTheme.typography.titleModule).copy(letterSpacing = 0.sp)
                )
                Box(
                    modifier = Modifier.widthIn(min = 48.dp),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    if (trailing != null) { trailing() }
                }
            }
        }
    }
}

/** 沉浸式顶部栏返回按钮：圆角按钮 */
@Composable
fun ImmersiveTopBarBackButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color = BilliardTheme.colors.surface,
    contentColor: Color = BilliardTheme.colors.onSurface
) {
    // Passing onClick to Surface makes the whole rounded square clickable. Both sides are
    // spacingHuge40, and the border is the divider colour at 10% alpha.
    Surface(
        onClick = onClick,
        modifier = modifier.size(BilliardTheme.dimens.spacingHuge40),
        shape = RoundedCornerShape(BilliardTheme.dimens.radiusLarge),
        color = containerColor,
        border = BorderStroke(1.dp, BilliardTheme.colors.divider.copy(alpha = 0.1f))
    ) {
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.Center
        ) {
            // The arrow is a text character drawn in the h1 style rather than an icon, so its size
            // follows that typography entry.
            Text(
                text = "‹",
                color = contentColor,
                fontWeight = FontWeight.Normal,
                style = asSingleLine(BilliardTheme.typography.h1)
            )
        }
    }
}
