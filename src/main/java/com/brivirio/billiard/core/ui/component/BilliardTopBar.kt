/*
 * Draws two variants of a themed top bar: a 44 dp strip holding an optional back button, a title
 * and trailing actions, with an optional 1 dp divider beneath. Both functions turn unspecified
 * container, content and divider colors into the theme's surface, onSurface and divider colors.
 * They paint the background on the caller's modifier and then optionally add status bar padding.
 * BilliardTopBar stacks its children in one Box so the title stays centered across the full width.
 * BilliardMatchDetailTopBar places them in sequence in a Row, so the title gets only the width
 * left between back button and actions.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

/**
 * All three children share one centered Box, so the title stays centered whether or not the back
 * button or actions are present. Fixed horizontal padding, not a measurement of the back icon or
 * actions, is all that keeps the title off the edges. When titleContent is given it replaces the
 * Text entirely, and title, titleTextStyle and titleFontWeight go unused.
 */
@Composable
fun BilliardTopBar(
    title: String,
    onBack: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    showDivider: Boolean = false,
    dividerColor: Color = Color.Unspecified,
    titleFontWeight: FontWeight = FontWeight.Bold,
    containerColor: Color = Color.Unspecified,
    contentColor: Color = Color.Unspecified,
    titleTextStyle: TextStyle? = null,
    applyStatusBarsPadding:Boolean =true,
    dividerHorizontalPadding: Dp = 0.dp,
    titleContent: (@Composable BoxScope.() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {}
) {
    // Color.Unspecified means "use the theme". For example, passing Color.Transparent, as the
    // previews do, skips the theme surface and leaves the bar see-through.
    val resolvedContainerColor = if (containerColor == Color.Unspecified) BilliardTheme.colors.surface else containerColor
    val resolvedContentColor = if (contentColor == Color.Unspecified) BilliardTheme.colors.onSurface else contentColor
    val backgroundModifier = modifier.background(resolvedContainerColor)
    // The background is applied before statusBarsPadding, so the color also fills the status bar
    // area while the 44 dp row starts below it. With applyStatusBarsPadding false the row sits at
    // the very top of its parent.
    val outerModifier = if(applyStatusBarsPadding) backgroundModifier.statusBarsPadding() else backgroundModifier
    Column(
        modifier = outerModifier
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .padding(horizontal = BilliardTheme.dimens.spacingLarge),
            contentAlignment = Alignment.Center
        ) {
            // Without onBack no back slot is drawn at all, and the title does not move because its
            // centering never depended on the slot.
            if (onBack != null) {
                // The click target is exactly the iconMedium-sized box, pinned to the start edge
                // just inside the spacingLarge padding.
                Box(
                    modifier = Modifier
                        .size(BilliardTheme.dimens.iconMedium)
                        .align(Alignment.CenterStart)
                        .clickable(onClick = onBack),
                    contentAlignment = Alignment.CenterStart
                ) {
                    BilliardBackIcon(tint = resolvedContentColor)
                }
            }

            if (titleContent != null) {
                titleContent()
            } else {
                // An explicit titleTextStyle wins outright, so titleFontWeight is only applied to
                // the theme's subtitle700 default.
                val resolvedTitleStyle = titleTextStyle
                    ?: BilliardTheme.typography.subtitle700.copy(fontWeight = titleFontWeight).asSingleLine()
                // The text is kept to one line with an ellipsis. The spacingHuge40 padding on both
                // sides reserves room near the back icon and actions, so long titles are cut
                // before reaching them while staying centered.
                Text(
                    text = title,
                    color = resolvedContentColor,
                    style = resolvedTitleStyle,
                    textAlign = TextAlign.Center,
                    maxLines=1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(horizontal = BilliardTheme.dimens.spacingHuge40)
                )
            }

            // Actions sit at the end of the same Box and are emitted after the title, so they are
            // drawn above it wherever the two overlap.
            Row(
                modifier = Modifier.align(Alignment.CenterEnd),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                actions()
            }
        }

        // The divider spans the full width minus dividerHorizontalPadding on each side. This
        // variant defaults showDivider to false, while the match-detail variant defaults it to
        // true.
        if (showDivider) {
            HorizontalDivider(
                modifier = Modifier.fillMaxWidth().padding(horizontal = dividerHorizontalPadding).height(1.dp),
                color = if (dividerColor == Color.Unspecified) BilliardTheme.colors.divider else dividerColor
            )
        }
    }
}

/**
 * Takes the same parameters and resolves colors the same way as BilliardTopBar, but places its
 * children one after another in a Row. The title is therefore centered only within the space
 * between back button and actions, and it shifts when one side is wider.
 */
@Composable
fun BilliardMatchDetailTopBar(
    title: String,
    onBack: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    showDivider: Boolean = true,
    dividerColor: Color = Color.Unspecified,
    titleFontWeight: FontWeight = FontWeight.Bold,
    containerColor: Color = Color.Unspecified,
    contentColor: Color = Color.Unspecified,
    titleTextStyle: TextStyle? = null,
    applyStatusBarsPadding:Boolean =true,
    dividerHorizontalPadding: Dp = 0.dp,
    titleContent: (@Composable BoxScope.() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {}
) {
    val resolvedContainerColor = if (containerColor == Color.Unspecified) BilliardTheme.colors.surface else containerColor
    val resolvedContentColor = if (contentColor == Color.Unspecified) BilliardTheme.colors.onSurface else contentColor
    val backgroundModifier = modifier.background(resolvedContainerColor)
    val outerModifier = if(applyStatusBarsPadding) backgroundModifier.statusBarsPadding() else backgroundModifier
    Column(
        modifier = outerModifier
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .padding(horizontal = BilliardTheme.dimens.spacingLarge),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (onBack != null) {
                Box(
                    modifier = Modifier
                        .size(BilliardTheme.dimens.iconMedium)
                        .clickable(onClick = onBack),
                    contentAlignment = Alignment.CenterStart
                ) {
                    BilliardBackIcon(tint = resolvedContentColor)
                }
            }

            // titleContent needs a BoxScope, so only the default title is shown in this row
            if (titleContent == null) {
                val resolvedTitleStyle = titleTextStyle
                    ?: BilliardTheme.typography.subtitle700.asSingleLine().copy(fontWeight = titleFontWeight)
                // weight(1f) gives the title all the row width not used by the back slot and the
                // actions. The text may run to two lines before the ellipsis applies.
                Text(
                    text = title,
                    color = resolvedContentColor,
                    style = resolvedTitleStyle,
                    textAlign = TextAlign.Center,
                    maxLines=2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f).padding(horizontal = BilliardTheme.dimens.spacingLarge)
                )
            }

            // Actions are emitted straight into the Row, so each action item becomes its own Row
            // child placed after the title.
            actions()
        }

        if (showDivider) {
            HorizontalDivider(
                modifier = Modifier.fillMaxWidth().padding(horizontal = dividerHorizontalPadding).height(1.dp),
                color = if (dividerColor == Color.Unspecified) BilliardTheme.colors.divider else dividerColor
            )
        }
    }
}


/**
 * Renders the match-detail variant with a long title on a transparent background to show wrapping
 * and ellipsis. onBack is set so the back slot takes its share of the row.
 */
@Preview(showBackground = true)
@Composable
fun BilliardTopBarPreview() {
    BilliardMatchDetailTopBar(

        title = "楼上的回复框上记得发货是多久发货时间快点发货是大家看法和撒旦科技孵化迪斯科飞机还是短发",
        onBack = { },
        showDivider = false,
        containerColor = Color.Transparent,
        contentColor = BilliardTheme.colors.onPrimary,
        titleTextStyle =  BilliardTheme.typography.subtitle1.asSingleLine().copy(fontWeight = FontWeight.Normal),
        modifier = Modifier.fillMaxWidth(),
        actions = { })
}


/**
 * Uses the same inputs as the match-detail preview, so the single-line, fully centered title can
 * be compared side by side.
 */
@Preview(showBackground = true)
@Composable
fun BilliardTopBarPreview2() {
    BilliardTopBar(

        title = "楼上的回复框上记得发货是多久发货时间快点发货是大家看法和撒旦科技孵化迪斯科飞机还是短发",
        onBack = { },
        showDivider = false,
        containerColor = Color.Transparent,
        contentColor = BilliardTheme.colors.onPrimary,
        titleTextStyle =  BilliardTheme.typography.subtitle1.asSingleLine().copy(fontWeight = FontWeight.Normal),
        modifier = Modifier.fillMaxWidth(),
        actions = { })
}
