/*
 * Shows a modal confirm dialog with a title, an optional message and one or two action buttons.
 * BilliardConfirmDialog picks the confirm button colors from `destructive`. It wraps the content
 * in a Compose `Dialog` whose back-press, outside-tap and dismiss-request paths are all blocked by
 * the same `dismissible && !confirmLoading` check. It passes the header, message and button row as
 * three slots to `BilliardAdaptiveDialogLayout`. The private `BilliardDialogActionButton` draws
 * each button, disabling it while it loads but keeping its full colors and adding a spinner. The
 * previews cover the two-button, single-button, loading and destructive variants.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

/**
 * Passing `null` as `dismissText` leaves only the confirm button. `loadingText` defaults to
 * `confirmText`, so the label stays the same during loading unless the caller gives another one.
 * While `confirmLoading` is true, the dialog can only close when the caller clears that flag or
 * stops showing it.
 */
@Composable
fun BilliardConfirmDialog(
    title: String,
    message: String,
    confirmText: String,
    dismissText: String?,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    confirmEnabled: Boolean = true,
    confirmLoading: Boolean = false,
    loadingText: String = confirmText,
    destructive: Boolean = false,
    dismissible: Boolean = true,
    textAlign: TextAlign = TextAlign.Center,
    messageColor: Color = BilliardPalette.gray666,
) {
    // A destructive action changes both colors together, so the confirm button always gets a
    // matching pair: `colorFFE9E9` with `colorF42A42` when destructive, and `color12B978` with
    // `white` otherwise.
    val confirmContainerColor = if (destructive) {
        BilliardPalette.colorFFE9E9
    } else {
        BilliardPalette.color12B978
    }
    val confirmContentColor = if (destructive) {
        BilliardPalette.colorF42A42
    } else {
        BilliardPalette.white
    }

    // The dismiss condition is checked in the callback as well as in the properties, so no dismiss
    // request reaches `onDismiss` while the dialog is not dismissible or is loading.
    // `usePlatformDefaultWidth = false` lets the Box and Surface below set the width instead of
    // the platform dialog width.
    Dialog(
        onDismissRequest = {
            if (dismissible && !confirmLoading) {
                onDismiss()
            }
        },
        properties = DialogProperties(
            dismissOnBackPress = dismissible && !confirmLoading,
            dismissOnClickOutside = dismissible && !confirmLoading,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        )
    ) {
        // The full-size Box centers the card and keeps at least `spacingLarge` between the card
        // and each side of the window.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = BilliardTheme.dimens.spacingLarge),
            contentAlignment = Alignment.Center,
        ) {
            // The caller's modifier comes first, so padding passed by a caller (16.dp in the
            // previews) wraps the capped width. `widthIn` followed by `fillMaxWidth` makes the
            // card fill the available width up to `BilliardConfirmDialogLayout.width`. On a narrow
            // screen it is the window width minus twice `spacingLarge`; on a wide screen it stops
            // at the cap.
            Surface(
                modifier = modifier
                    .widthIn(max = BilliardConfirmDialogLayout.width)
                    .fillMaxWidth(),
                shape = RoundedCornerShape(BilliardTheme.dimens.radiusExtraLarge),
                color = BilliardTheme.colors.surface,
            ) {
                // The header, message and actions slots, the two modifiers and the alignment are
                // passed by position, so their order must match the parameter order of
                // `BilliardAdaptiveDialogLayout`.
                BilliardAdaptiveDialogLayout(
                    // header
                    {
                        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingLarge))
                        Text(
                            text = title,
                            modifier = Modifier.fillMaxWidth(),
                            color = BilliardTheme.colors.monthTextColor,
                            textAlign = TextAlign.Center,
                            style = BilliardTheme.typography.subtitle700.asSingleLine(),
                        )
                    },
                    // message
                    {
                        // An empty or whitespace-only message drops its spacer as well as its
                        // text, so the gap between the title and the buttons does not double.
                        if (message.isNotBlank()) {
                            Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingLarge))
                            Text(
                                text = message,
                                modifier = Modifier.fillMaxWidth(),
                                color = messageColor,
                                textAlign = textAlign,
                                style = BilliardTheme.typography.body1,
                            )
                        }
                    },
                    // action buttons
                    {
                        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingLarge))
                        // With `IntrinsicSize.Min` on the row and `fillMaxHeight` on each button,
                        // both buttons stretch to the height of the taller one. For example, when
                        // the confirm button grows taller while loading, the dismiss button grows
                        // with it.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(IntrinsicSize.Min),
                            horizontalArrangement = Arrangement.spacedBy(BilliardTheme.dimens.spacingMedium),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Without a dismiss label this branch is skipped, and the confirm
                            // button's `weight(1f)` lets it take the whole row.
                            if (dismissText != null) {
                                // The dismiss button is disabled while the confirm action loads,
                                // so it cannot be tapped mid-operation. It never shows a spinner.
                                BilliardDialogActionButton(
                                    text = dismissText,
                                    enabled = !confirmLoading,
                                    loading = false,
                                    containerColor = BilliardPalette.background,
                                    contentColor = BilliardPalette.gray666,
                                    onClick = onDismiss,
                                    modifier = Modifier
                                        .weight(1f)
                                        .fillMaxHeight(),
                                )
                            }
                            // `confirmEnabled = false` greys out this button. `confirmLoading`
                            // also disables it inside `BilliardDialogActionButton`, but there it
                            // keeps its full colors.
                            BilliardDialogActionButton(
                                text = if (confirmLoading) loadingText else confirmText,
                                enabled = confirmEnabled,
                                loading = confirmLoading,
                                containerColor = confirmContainerColor,
                                contentColor = confirmContentColor,
                                onClick = onConfirm,
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxHeight(),
                            )
                        }
                        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingLarge))
                    },
                    Modifier.padding(horizontal = BilliardTheme.dimens.spacingMedium),
                    Modifier.fillMaxWidth(),
                    Alignment.CenterHorizontally,
                )
            }
        }
    }
}

/**
 * Draws one dialog action as a Material3 `Button`, with at least the `buttonHeight` minimum and an
 * optional spinner in front of the label.
 */
@Composable
private fun BilliardDialogActionButton(
    text: String,
    enabled: Boolean,
    loading: Boolean,
    containerColor: Color,
    contentColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // `loading` forces the button off even when `enabled` is true, so a second tap cannot fire
    // `onClick` while the work is in progress.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = BilliardConfirmDialogLayout.buttonHeight),
        enabled = enabled && !loading,
        shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium),
        // While loading, the disabled button keeps its normal colors.
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = contentColor,
            disabledContainerColor = if (loading) {
                containerColor
            } else {
                // Outside loading, a disabled button fades its container by
                // `DisabledContainerAlpha` and, just below, its content by `DisabledContentAlpha`.
                // A confirm button held back by `confirmEnabled = false` therefore looks dimmed,
                // while a loading one does not.
                containerColor.copy(alpha = BilliardConfirmDialogLayout.DisabledContainerAlpha)
            },
            disabledContentColor = if (loading) {
                contentColor
            } else {
                contentColor.copy(alpha = BilliardConfirmDialogLayout.DisabledContentAlpha)
            },
        ),
        contentPadding = PaddingValues(
            horizontal = BilliardTheme.dimens.spacingSmall,
            vertical = BilliardTheme.dimens.spacingMedium,
        ),
    ) {
        // The spinner is tinted with `contentColor` so it matches the label, and a small spacer
        // separates the two. It appears only while loading.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(BilliardTheme.dimens.iconTiny18),
                color = contentColor,
                strokeWidth = BilliardConfirmDialogLayout.loadingStrokeWidth,
            )
            Spacer(modifier = Modifier.width(BilliardTheme.dimens.spacingSmall))
        }
        Text(
            text = text,
            textAlign = TextAlign.Center,
            style = BilliardTheme.typography.subtitle1.asSingleLine().copy(
                fontWeight = FontWeight.Normal,
            ),
        )
    }
}

/**
 * Two buttons with default colors and centered message text.
 */
@Preview(showBackground = true, backgroundColor = 0xFFF4F4F4)
@Composable
private fun PreviewBilliardConfirmDialogDualButton() {
    BilliardTheme {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(BilliardPalette.background),
            contentAlignment = Alignment.Center,
        ) {
            BilliardConfirmDialog(
                title = "提示",
                message = "确定要删除该拍摄记录吗？",
                confirmText = "确认",
                dismissText = "取消",
                onConfirm = {},
                onDismiss = {},
                modifier = Modifier.padding(16.dp),
            )
        }
    }
}

/**
 * `dismissText = null` gives a single full-width confirm button. The multi-line message shows how
 * long text wraps.
 */
@Preview(showBackground = true, backgroundColor = 0xFFF4F4F4)
@Composable
private fun PreviewBilliardConfirmDialogSingleButton() {
    BilliardTheme {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(BilliardPalette.background),
            contentAlignment = Alignment.Center,
        ) {
            BilliardConfirmDialog(
                title = "版本更新",
                message = "更新内容\n1.xxxxxx...\n2.xxxxxx...\n3....",
                confirmText = "确认更新",
                dismissText = null,
                onConfirm = {},
                onDismiss = {},
                modifier = Modifier.padding(16.dp),
            )
        }
    }
}

/**
 * `confirmLoading` is true, so the button shows the spinner with "正在更新", and back press and
 * outside taps do nothing.
 */
@Preview(showBackground = true, backgroundColor = 0xFFF4F4F4)
@Composable
private fun PreviewBilliardConfirmDialogLoading() {
    BilliardTheme {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(BilliardPalette.background),
            contentAlignment = Alignment.Center,
        ) {
            BilliardConfirmDialog(
                title = "版本更新",
                message = "正在下载更新包",
                confirmText = "确认更新",
                loadingText = "正在更新",
                dismissText = null,
                onConfirm = {},
                onDismiss = {},
                modifier = Modifier.padding(16.dp),
                confirmLoading = true,
            )
        }
    }
}

/**
 * `destructive = true` uses the `colorFFE9E9` and `colorF42A42` pair on the confirm button.
 * `TextAlign.Start` applies only to the message, since the title is always centered.
 */
@Preview(showBackground = true, backgroundColor = 0xFFF4F4F4)
@Composable
private fun PreviewBilliardConfirmDialogDestructive() {
    BilliardTheme {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(BilliardPalette.background),
            contentAlignment = Alignment.Center,
        ) {
            BilliardConfirmDialog(
                title = "结束视频",
                message = "是否结束本次拍摄并保存视频",
                confirmText = "保存",
                dismissText = "取消",
                onConfirm = {},
                onDismiss = {},
                modifier = Modifier.padding(16.dp),
                textAlign = TextAlign.Start,
                destructive = true,
            )
        }
    }
}
