/*
 * Shows a blocking consent prompt: a tinted full-screen scrim, a centred fixed-width card with a
 * title, body text containing two tappable links, and two stacked full-width buttons. The dialog
 * holds no state of its own. It passes its four callbacks straight down: accept and browse-only go
 * to the buttons, and the two link callbacks go to PrivacyConsentBody. That body turns a tap
 * position into whichever link range contains it. Hiding the dialog after a choice is left to the
 * caller.
 */
package com.brivirio.billiard

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.ui.component.BilliardAdaptiveDialogLayout
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme

/**
 * 首次安装协议确认弹窗。
 */
@Composable
fun PrivacyConsentDialog(
    onAccept: () -> Unit,
    onBrowseOnly: () -> Unit,
    onOpenUserAgreement: () -> Unit,
    onOpenPrivacyPolicy: () -> Unit
) {
    // 返回键处理器保持禁用状态。
    BackHandler(enabled = false) {}

    // 全屏遮罩吞掉触摸事件，防止点击穿透到下层界面。
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(PrivacyConsentDialogTokens.scrim)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {}
            ),
        contentAlignment = Alignment.Center
    ) {
        // The card width comes from a token rather than from its content, so the body text wraps
        // inside it, and minHeight passed below keeps a short text from shrinking the card.
        Surface(
            modifier = Modifier
                .width(PrivacyConsentDialogTokens.dialogWidth),
            shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium),
            color = BilliardTheme.colors.surface
        ) {
            // 内层壳负责最小高度、正文和按钮区的布局。
            BilliardAdaptiveDialogLayout(
                title = {
                    Text(
                        text = stringResource(R.string.privacy_consent_title),
                        color = BilliardPalette.black,
                        style = BilliardTheme.typography.subtitle700
                    )
                },
                content = {
                    PrivacyConsentBody(
                        onOpenUserAgreement = onOpenUserAgreement,
                        onOpenPrivacyPolicy = onOpenPrivacyPolicy
                    )
                },
                actions = {
                    Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingExtraLarge))
                    PrivacyConsentButton(
                        text = stringResource(R.string.privacy_consent_accept),
                        containerColor = PrivacyConsentDialogTokens.primaryButton,
                        contentColor = Color.White,
                        onClick = onAccept
                    )
                    Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingMedium))
                    PrivacyConsentButton(
                        text = stringResource(R.string.privacy_consent_browse_only),
                        containerColor = PrivacyConsentDialogTokens.secondaryButton,
                        contentColor = BilliardPalette.gray666,
                        onClick = onBrowseOnly
                    )
                    Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingExtraLarge))
                },
                contentModifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = BilliardTheme.dimens.spacingLarge),
                horizontalAlignment = Alignment.CenterHorizontally,
                minHeight = PrivacyConsentDialogTokens.dialogMinHeight
            )
        }
    }
}

/**
 * Builds one annotated string from five string resources in a fixed order (prefix, agreement link,
 * connector, policy link, suffix), so the translated sentence reads naturally while each link
 * stays a separate span.
 */
@Composable
private fun PrivacyConsentBody(
    onOpenUserAgreement: () -> Unit,
    onOpenPrivacyPolicy: () -> Unit
) {
    val text = buildAnnotatedString {
        append(stringResource(R.string.privacy_consent_body_prefix))
        // The annotation range opens here and covers every character appended until the matching
        // pop. The colour span below only styles the text; the annotation tag is what the click
        // handler looks up.
        pushStringAnnotation(tag = "user_agreement", annotation = "user_agreement")
        withStyle(SpanStyle(color = PrivacyConsentDialogTokens.linkColor)) {
            append(stringResource(R.string.privacy_consent_user_agreement))
        }
        // Closing the range before the connector keeps the connector text out of the link. For
        // example, a 10-character prefix and a 4-character link text give an annotation over
        // offsets 10 to 13 only.
        pop()
        append(stringResource(R.string.privacy_consent_body_connector))
        // Uses a different tag from the first link so the click handler can tell which link was
        // tapped.
        pushStringAnnotation(tag = "privacy_policy", annotation = "privacy_policy")
        withStyle(SpanStyle(color = PrivacyConsentDialogTokens.linkColor)) {
            append(stringResource(R.string.privacy_consent_privacy_policy))
        }
        pop()
        append(stringResource(R.string.privacy_consent_body_suffix))
    }
    // ClickableText reports the character offset of a tap, not which span was hit, so the handler
    // below has to map that offset back to an annotation.
    ClickableText(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = BilliardTheme.dimens.spacingSmall8),
        style = BilliardTheme.typography.body1.copy(color = BilliardPalette.gray666),
        onClick = { offset ->
            when {
                // Querying a zero-width range at the tapped offset returns only the annotations
                // that contain that character. The two ranges never overlap, so at most one branch
                // fires, and a tap on plain text matches neither and does nothing.
                text.getStringAnnotations("user_agreement", offset, offset).isNotEmpty() ->
                    onOpenUserAgreement()
                text.getStringAnnotations("privacy_policy", offset, offset).isNotEmpty() ->
                    onOpenPrivacyPolicy()
            }
        }
    )
}

/**
 * A plain tappable box is used instead of a Material button, so the height, colours and corner
 * radius come straight from the caller and the theme.
 */
@Composable
private fun PrivacyConsentButton(
    text: String,
    containerColor: Color,
    contentColor: Color,
    onClick: () -> Unit
) {
    // The background is drawn with the same rounded shape as the card, and the click area spans
    // the full 44dp by full-width box.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
            .background(containerColor, RoundedCornerShape(BilliardTheme.dimens.radiusMedium))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // Takes the theme's subtitle style and forces a medium weight, so both buttons share one
        // weight whatever the style itself defines.
        Text(
            text = text,
            color = contentColor,
            style = BilliardTheme.typography.subtitle500.copy(fontWeight = FontWeight.Medium)
        )
    }
}
