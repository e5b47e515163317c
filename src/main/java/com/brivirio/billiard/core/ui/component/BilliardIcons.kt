/*
 * Builds the app's icon composables on top of Material3 Icon, plus two Shadow factories. Each icon
 * function passes its parameters straight to Icon, with defaults taken from BilliardIconDefaults,
 * BilliardTheme and string resources; these defaults are composable reads, so they resolve inside
 * the caller's composition. The two "more" rows pair a line of text with the same arrow drawable:
 * the right variant places it after the text, and the left variant rotates it to point back. No
 * state is shared between the functions.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.ui.R
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

/**
 * Default size comes from BilliardIconDefaults and the default label from a string resource, so
 * callers get both without passing anything.
 */
@Composable
fun BilliardBackIcon(
    modifier: Modifier = Modifier.size(
        width = BilliardIconDefaults.backWidth,
        height = BilliardIconDefaults.backHeight
    ),
    contentDescription: String? = stringResource(R.string.common_back),
    tint: Color = BilliardTheme.colors.onSurface
) {
    Icon(
        painter = painterResource(R.drawable.ic_back_24),
        contentDescription = contentDescription,
        modifier = modifier,
        tint = tint
    )
}

/**
 * Lays out the text followed by an arrow; textStyle has no default, so every caller must supply
 * one.
 */
@Composable
fun BilliardMoreIcon(
    text: String,
    textColor: Color = BilliardPalette.white.copy(alpha = 0.6f),
    textStyle: TextStyle,
    spaceWith: Dp = 4.dp,
    iconModifier : Modifier = Modifier
        .width(6.dp)
        .height(10.dp),
    tint: Color = Color.Unspecified,
    modifier: Modifier = Modifier,
    iconVisibility: Boolean = true,
) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = text,
            modifier = Modifier.offset(y = (-1.5).dp),
            color = textColor,
            maxLines = 1,
            style = textStyle,
        )
        // When iconVisibility is false, the Spacer is skipped together with the icon, so no
        // trailing gap is left after the text.
        if (iconVisibility) {
            Spacer(Modifier.width(spaceWith))
            // The arrow reuses the row text as its content description, and the Unspecified tint
            // draws the drawable in its own colors.
            Icon(
                painter = painterResource(R.drawable.ic_mine_item_arrow),
                contentDescription = text,
                modifier = iconModifier,
                tint = tint
            )
        }
    }
}

@Composable
fun BilliardMoreLeftIcon(
    text: String,
    textColor: Color = BilliardPalette.white.copy(alpha = 0.6f),
    textStyle: TextStyle,
    spaceWith: Dp = 4.dp,
    iconModifier : Modifier = Modifier
        .width(6.dp)
        .height(10.dp),
    tint: Color = Color.Unspecified,
    modifier: Modifier = Modifier,
) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // rotate(180f) is chained after the caller's iconModifier, so the caller's size still
        // applies and the same arrow drawable points the other way.
        Icon(
            painter = painterResource(R.drawable.ic_mine_item_arrow),
            contentDescription = text,
            modifier = iconModifier.rotate(180f),
            tint = tint
        )
        Spacer(Modifier.width(spaceWith))
        Text(
            text = text,
            modifier = Modifier.offset(y = (-1.5).dp),
            color = textColor,
            maxLines = 1,
            style = textStyle,
        )
    }
}

/**
 * Zero offset centers an 8%-black, 20dp-radius blur evenly around the element.
 */
fun transparentShadow(): Shadow {
    return Shadow(
        radius = 20.dp,
        color = Color.Black.copy(alpha = 0.08f),
        offset = DpOffset(x = 0.dp, y = 0.dp)
    )
}

/**
 * The y offset of -10dp moves the same blur upward, so it shows mostly above the element's top
 * edge.
 */
fun transparentTopShadow(): Shadow {
    return Shadow(
        radius = 20.dp,
        color = Color.Black.copy(alpha = 0.08f),
        offset = DpOffset(x = 0.dp, y = (-10).dp)
    )
}

@Composable
fun BilliardSearchIcon(
    modifier: Modifier = Modifier.size(BilliardTheme.dimens.iconMedium),
    contentDescription: String? = stringResource(R.string.common_search),
    tint: Color = BilliardTheme.colors.onSurface
) {
    Icon(
        painter = painterResource(R.drawable.ic_search_666),
        contentDescription = contentDescription,
        modifier = modifier,
        tint = tint
    )
}

/**
 * Uses a different drawable from BilliardSearchIcon and defaults to Unspecified tint, keeping the
 * drawable's own colors instead of onSurface.
 */
@Composable
fun BilliardSearchIcon2(
    modifier: Modifier = Modifier.size(BilliardTheme.dimens.iconMedium),
    contentDescription: String? = stringResource(R.string.common_search),
    tint: Color = Color.Unspecified
) {
    Icon(
        painter = painterResource(R.drawable.ic_search_24),
        contentDescription = contentDescription,
        modifier = modifier,
        tint = tint
    )
}

/**
 * isCheck only chooses between the checked and unchecked drawables; size is fixed at 32dp and
 * cannot be changed, since there is no modifier parameter.
 */
@Composable
fun BilliardFilterIcon(isCheck: Boolean = false) {
    Icon(
        painter = painterResource(
            id = if (isCheck) {
                R.drawable.ic_filter_true_18
            } else {
                R.drawable.ic_filter_false_18
            }
        ),
        contentDescription = stringResource(R.string.common_filter),
        modifier = Modifier.size(32.dp),
        tint = Color.Unspecified
    )
}

/**
 * A null default description marks the icon as decorative, so it adds no spoken label of its own
 * beside the count text.
 */
@Composable
fun BilliardCommentCountIcon(
    modifier: Modifier = Modifier.size(
        width = BilliardIconDefaults.commentCountWidth,
        height = BilliardIconDefaults.commentCountHeight
    ),
    contentDescription: String? = null,
    tint: Color = BilliardTheme.colors.secondaryText
) {

    Icon(
        painter = painterResource(R.drawable.ic_comment_count_13),
        contentDescription = contentDescription,
        modifier = modifier,
        tint = tint
    )
}

/**
 * Renders the right-arrow row with the caption style forced to a single line.
 */
@Preview
@Composable
fun BilliardIconsPreview() {
    BilliardMoreIcon(text = "哈哈滑动", textStyle = BilliardTheme.typography.caption.asSingleLine())
}

@Preview
@Composable
fun BilliardIconsLeftPreview() {
    BilliardMoreLeftIcon(
        text = "哈哈滑动",
        textStyle = BilliardTheme.typography.caption.asSingleLine()
    )
}
