/*
 * Renders the sheet a user sees to finish their profile after a WeChat sign-in: a title, a
 * description, an optional profile card, an invitation-code field and an enter button. All state
 * is hoisted. The caller owns the nickname, avatar URL, invite code and submitting flag, and
 * receives edits through onInviteCodeChanged and taps through onEnterClick. A typed character
 * therefore appears only after the caller passes the new inviteCode back in. The private card and
 * input composables take their corner radius, background and horizontal padding from the same
 * WechatCompleteLayout values, so the two blocks line up.
 */
package com.brivirio.billiard.feature.auth.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.ui.component.BilliardAvatar
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.auth.R

/**
 * Stateless entry point. While submitting is true, the button ignores taps and shows a spinner
 * instead of its label. When showUserCard is false, the nickname and avatarUrl are not used at
 * all.
 */
@Composable
fun WechatCompleteProfileSheet(
    nickname: String,
    avatarUrl: String,
    inviteCode: String,
    submitting: Boolean,
    showUserCard: Boolean = true,
    onInviteCodeChanged: (String) -> Unit,
    onEnterClick: () -> Unit,
) {
    // The modifier order matters here. The background and the scroll container span the full
    // width, and the padding applied after them only insets the content, so the whole column can
    // scroll when it is taller than the space the parent gives it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(BilliardTheme.colors.surface)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = WechatCompleteLayout.horizontalPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(WechatCompleteLayout.topPadding))
        Text(
            text = stringResource(R.string.auth_wechat_complete_title),
            color = Color.Black,
            style = BilliardTheme.typography.h2.asSingleLine()
        )
        Spacer(modifier = Modifier.height(WechatCompleteLayout.titleDescriptionSpacing))
        Text(
            text = stringResource(R.string.auth_wechat_complete_description),
            color = BilliardPalette.gray666,
            style = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Medium)
        )
        // The two branches keep different gaps. With the card shown, the gap is
        // descriptionProfileSpacing above the card plus fieldSpacing below it. Without the card, a
        // single descriptionInputSpacing sits between the description and the input.
        if (showUserCard) {
            Spacer(modifier = Modifier.height(WechatCompleteLayout.descriptionProfileSpacing))
            WechatProfileCard(
                nickname = nickname,
                avatarUrl = avatarUrl
            )
            Spacer(modifier = Modifier.height(WechatCompleteLayout.fieldSpacing))
        } else {
            Spacer(modifier = Modifier.height(WechatCompleteLayout.descriptionInputSpacing))
        }
        WechatInvitationInput(
            inviteCode = inviteCode,
            onInviteCodeChanged = onInviteCodeChanged
        )
        Spacer(modifier = Modifier.height(WechatCompleteLayout.codeButtonSpacing))
        // Setting disabledContainerColor to the same green keeps the button looking unchanged
        // while a submission is in flight instead of taking the default disabled tint. Only the
        // spinner signals the busy state. Zero content padding lets the spinner or label centre
        // within the fixed actionHeight.
        Button(
            onClick = onEnterClick,
            enabled = !submitting,
            modifier = Modifier
                .fillMaxWidth()
                .height(WechatCompleteLayout.actionHeight),
            shape = RoundedCornerShape(WechatCompleteLayout.fieldRadius),
            colors = ButtonDefaults.buttonColors(
                containerColor = BilliardPalette.color12B978,
                disabledContainerColor = BilliardPalette.color12B978
            ),
            contentPadding = PaddingValues(0.dp)
        ) {
            // The button height is fixed, so swapping the label for the spinner does not resize
            // the button or shift the layout below it.
            if (submitting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(WechatCompleteLayout.loadingSize),
                    color = BilliardTheme.colors.onPrimary,
                    strokeWidth = WechatCompleteLayout.progressStrokeWidth
                )
            } else {
                Text(
                    text = stringResource(R.string.auth_wechat_complete_enter),
                    color = BilliardTheme.colors.onPrimary,
                    style = BilliardTheme.typography.subtitle1.copy(fontWeight = FontWeight.Bold).asSingleLine()
                )
            }
        }
        Spacer(modifier = Modifier.height(WechatCompleteLayout.bottomPadding))
    }
}

@Composable
private fun WechatProfileCard(
    nickname: String,
    avatarUrl: String
) {
    // The shape is applied with clip before background, so the grey fill takes the rounded
    // corners. Applying the background first would paint square corners.
    val cardShape = RoundedCornerShape(WechatCompleteLayout.fieldRadius)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(WechatCompleteLayout.profileCardHeight)
            .clip(cardShape)
            .background(BilliardPalette.minePageBackground)
            .padding(horizontal = WechatCompleteLayout.fieldHorizontalPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // ifBlank treats both an empty and a whitespace-only nickname as missing and substitutes a
        // fixed one-character fallback for the avatar text. The avatarUrl is passed through
        // unchanged, even when it is empty, and the contentDescription receives the raw nickname,
        // blank or not.
        BilliardAvatar(
            text = nickname.ifBlank { "微" },
            size = WechatCompleteLayout.avatarSize,
            containerColor = BilliardPalette.color12B978,
            contentColor = Color.White,
            avatarUrl = avatarUrl,
            contentDescription = nickname
        )
        Spacer(modifier = Modifier.width(WechatCompleteLayout.avatarTextSpacing))
        // weight(1f) gives this column only the width left after the avatar and the spacer.
        // Because of that, a long nickname is cut off with an ellipsis rather than pushing past
        // the card edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A blank nickname is replaced by the auth_wechat string resource, so the card never
            // shows an empty name line.
            Text(
                text = nickname.ifBlank { stringResource(R.string.auth_wechat) },
                color = Color.Black,
                style = BilliardTheme.typography.subtitle1.copy(fontWeight = FontWeight.Bold).asSingleLine(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(WechatCompleteLayout.nameSubtitleSpacing))
            Text(
                text = stringResource(R.string.auth_wechat_complete_via_wechat),
                color = BilliardPalette.gray999,
                style = BilliardTheme.typography.caption.asSingleLine(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

@Composable
private fun WechatInvitationInput(
    inviteCode: String,
    onInviteCodeChanged: (String) -> Unit
) {
    val fieldShape = RoundedCornerShape(WechatCompleteLayout.fieldRadius)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(WechatCompleteLayout.fieldHeight)
            .clip(fieldShape)
            .background(BilliardPalette.minePageBackground)
            .padding(horizontal = WechatCompleteLayout.fieldHorizontalPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A controlled field: it displays exactly inviteCode and forwards each raw edit to the
        // caller without trimming, filtering or a length limit. singleLine keeps the Enter key
        // from inserting a newline, so the text stays within fieldHeight.
        BasicTextField(
            value = inviteCode,
            onValueChange = onInviteCodeChanged,
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            textStyle = BilliardTheme.typography.body1.copy(color = Color.Black),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
            singleLine = true,
            cursorBrush = Brush.verticalGradient(
                listOf(
                    BilliardPalette.color12B978,
                    BilliardPalette.color12B978
                )
            ),
            decorationBox = { innerTextField ->
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // The hint appears only for a truly empty code, so a single typed space
                    // already hides it. innerTextField is drawn after the hint, which places the
                    // cursor and text on top of the placeholder at the same start-centred
                    // position.
                    if (inviteCode.isEmpty()) {
                        Text(
                            text = stringResource(R.string.auth_wechat_complete_invitation_hint),
                            color = BilliardPalette.gray999,
                            style = BilliardTheme.typography.body1
                        )
                    }
                    innerTextField()
                }
            }
        )
    }
}

/**
 * The preview renders the card variant with an empty avatar URL and an empty invite code, so the
 * hint text is visible and the button is enabled. Both callbacks are no-ops, which means typing in
 * the preview shows nothing.
 */
@Preview
@Composable
private fun WechatCompleteProfileSheetPreview() {
    BilliardTheme {
        WechatCompleteProfileSheet(
            nickname = "微信用户",
            avatarUrl = "",
            inviteCode = "",
            submitting = false,
            showUserCard = true,
            onInviteCodeChanged = {},
            onEnterClick = {}
        )
    }
}
