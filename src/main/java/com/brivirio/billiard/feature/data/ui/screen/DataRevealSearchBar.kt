/*
 * Builds two Compose rows that reveal by animating their height: a tappable search placeholder and
 * an editable search field. Both pass their content to DataRevealSearchSlot, which moves the
 * height between zero and DataRevealSearchLayout.slotHeight and clips whatever does not fit. The
 * placeholder only reports taps through onClick. The field holds no text of its own: it shows
 * query and sends each edit to onQueryChange, so the caller must feed the new value back.
 * rememberDataSearchRevealState turns a Dp slop into pixels and builds a state object from that
 * value.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.data.R

/**
 * The slop is turned into pixels with the current density. remember is keyed on that pixel value,
 * so a density change makes a new DataSearchRevealState, while ordinary recompositions keep the
 * same instance.
 */
@Composable
internal fun rememberDataSearchRevealState(): DataSearchRevealState {
    val revealSlopPx = with(LocalDensity.current) { DataRevealSearchLayout.revealSlop.toPx() }
    return remember(revealSlopPx) { DataSearchRevealState(revealSlopPx) }
}

/**
 * Search affordance that slides in while [visible] is true.
 */
@Composable
fun DataRevealSearchBar(
    visible: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = stringResource(R.string.data_pull_search_hint),
    horizontalPadding: Dp = BilliardTheme.dimens.spacingLarge,
    backgroundColor: Color = BilliardPalette.gray300,
) {
    // The content is composed whether or not visible is true; when hidden, the slot only shrinks
    // to zero height and clips it.
    DataRevealSearchSlot(visible = visible, modifier = modifier) {
        // Because indication is null, a tap shows no ripple. The remembered source is passed only
        // so clickable has a stable interaction source.
        val interactionSource = remember { MutableInteractionSource() }
        val revealSearchShape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium)
        // Modifier order matters here. The outer padding comes before clip, background and
        // clickable, so the pill is inset by horizontalPadding on the sides and the top, and that
        // margin cannot be tapped. The last padding insets the icon and text inside the pill.
        Row(
            modifier = Modifier
                .padding(horizontal = horizontalPadding)
                .padding(top = horizontalPadding)
                .fillMaxWidth()
                .height(DataRevealSearchLayout.barHeight)
                .clip(revealSearchShape)
                .background(backgroundColor)
                .testTag("data_reveal_search")
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    role = Role.Button,
                    onClick = onClick,
                )
                .padding(horizontal = BilliardTheme.dimens.spacingMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(com.brivirio.billiard.core.ui.R.drawable.ic_search_666),
                contentDescription = null,
                modifier = Modifier.size(BilliardTheme.dimens.iconSmall),
            )
            // The placeholder is forced to one line, so long text is cut off rather than growing
            // the fixed-height bar.
            Text(
                text = placeholder,
                modifier = Modifier.padding(start = BilliardTheme.dimens.spacingSmall),
                color = BilliardPalette.gray999,
                style = BilliardTheme.typography.body1.asSingleLine(),
                maxLines = 1,
            )
        }
    }
}

/**
 * Revealed search query box.
 */
@Composable
fun DataRevealSearchInput(
    visible: Boolean,
    query: String,
    onQueryChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    horizontalPadding: Dp = BilliardTheme.dimens.spacingLarge,
    hint: String = stringResource(R.string.data_pull_search_name_hint),
) {
    DataRevealSearchSlot(visible = visible, modifier = modifier) {
        // The focus manager lets the keyboard's Search action clear focus, which closes the soft
        // keyboard. No separate submit callback exists.
        val focusManager = LocalFocusManager.current
        val revealSearchShape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium)
        // This row has bottom padding where the bar has top padding. Its inner inset comes from
        // the two Spacers, not from padding.
        Row(
            modifier = Modifier
                .padding(horizontal = horizontalPadding)
                .padding(bottom = horizontalPadding)
                .fillMaxWidth()
                .height(DataRevealSearchLayout.barHeight)
                .clip(revealSearchShape)
                .background(BilliardPalette.colorF3F3F3)
                .testTag("data_reveal_search_input"),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val textStyle = BilliardTheme.typography.body1.asSingleLine()
                .copy(color = BilliardPalette.black333333)
            val keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search)
            val cursorBrush = SolidColor(BilliardTheme.colors.primary)
            // This Spacer and the one at the end give the inner inset, the same width as the outer
            // margin.
            Spacer(Modifier.size(horizontalPadding))
            Image(
                painter = painterResource(com.brivirio.billiard.core.ui.R.drawable.ic_search_666),
                contentDescription = null,
                modifier = Modifier.size(BilliardTheme.dimens.iconSmall),
            )
            // weight(1f) lets the field take all width between the icon and the trailing spacer.
            // Text reaches the caller only through onQueryChange on each edit.
            BasicTextField(
                value = query,
                onValueChange = onQueryChange,
                modifier = Modifier
                    .padding(start = BilliardTheme.dimens.spacingSmall)
                    .weight(1f),
                textStyle = textStyle,
                keyboardOptions = keyboardOptions,
                keyboardActions = KeyboardActions(onSearch = { focusManager.clearFocus() }),
                singleLine = true,
                cursorBrush = cursorBrush,
                decorationBox = { innerTextField ->
                    if (query.isEmpty()) {
                        // The hint is drawn only while query is empty. innerTextField is still
                        // called, so the field stays editable and shows its cursor.
                        Text(
                            text = hint,
                            color = BilliardPalette.gray999,
                            style = BilliardTheme.typography.body1.asSingleLine(),
                            maxLines = 1,
                        )
                    }
                    innerTextField()
                },
            )
            Spacer(Modifier.size(horizontalPadding))
        }
    }
}

@Composable
private fun DataRevealSearchSlot(
    visible: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The height moves toward slotHeight or 0.dp over AnimationMillis. If visible flips partway
    // through, the animation retargets from the current height rather than jumping.
    val animHeight by animateDpAsState(
        targetValue = if (visible) DataRevealSearchLayout.slotHeight else 0.dp,
        animationSpec = tween(durationMillis = DataRevealSearchLayout.AnimationMillis),
        label = "dataRevealSearch",
    )
    // The fixed animated height plus clipToBounds crops the content, which is anchored TopStart.
    // The content is therefore revealed from the top down, and at 0.dp nothing is drawn.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(animHeight)
            .clipToBounds(),
        contentAlignment = Alignment.TopStart,
    ) {
        content()
    }
}
