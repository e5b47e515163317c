/*
 * Draws a phone-number login form that keeps no form state of its own: every value it shows
 * arrives as a parameter and every edit or tap leaves through a callback, so the caller must feed
 * new values back for anything to change. PhoneLoginScreen stacks the rows top to bottom inside
 * one scrolling column: phone field, SMS code field with its send action, invite code field, login
 * button, WeChat option and the agreement checkbox with two tappable links. Loading flags and the
 * countdown only switch what each control shows and whether it accepts clicks. The agreement
 * dialog sits outside the column and appears only while its flag is true. All sizes and gaps come
 * from PhoneLoginLayout.
 */
package com.brivirio.billiard.feature.auth.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview

import com.brivirio.billiard.core.ui.component.BilliardConfirmDialog
import com.brivirio.billiard.core.ui.theme.BilliardPalette
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine
import com.brivirio.billiard.feature.auth.R

/**
 * Stateless entry point: loading flags pick spinners over labels and disable the matching control,
 * smsCountdownSeconds drives the SMS action's label and enabled state, and
 * showAgreementRequiredDialog alone decides whether the dialog is composed.
 */
@Composable
fun PhoneLoginScreen(
    compact: Boolean = false,
    onBack: () -> Unit,
    phoneNumber: String,
    smsCode: String,
    inviteCode: String,
    smsCodeLoading: Boolean,
    smsLoginLoading: Boolean,
    smsCountdownSeconds: Int,
    wechatLoginLoading: Boolean,
    agreementChecked: Boolean,
    showAgreementRequiredDialog: Boolean,
    onPhoneChanged: (String) -> Unit,
    onSmsCodeChanged: (String) -> Unit,
    onInviteCodeChanged: (String) -> Unit,
    onGetSmsCode: () -> Unit,
    onSmsLogin: () -> Unit,
    onWechatLogin: () -> Unit,
    onAgreementCheckedChange: (Boolean) -> Unit,
    onAgreementDialogConfirm: () -> Unit,
    onAgreementDialogDismiss: () -> Unit,
    onUserAgreementClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit,
) {
    // Composed ahead of the column; when the flag is false AgreementRequiredDialog returns before
    // emitting anything, so this call adds nothing to the screen.
    AgreementRequiredDialog(
        show = showAgreementRequiredDialog,
        onConfirm = onAgreementDialogConfirm,
        onDismiss = onAgreementDialogDismiss,
    )

    // The whole form scrolls as one piece, so every row stays reachable when the content is taller
    // than the screen; rememberScrollState keeps the offset across recompositions.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BilliardTheme.colors.surface)
            .verticalScroll(rememberScrollState()),
    ) {
        // The top gap reuses compactTopPadding, the same value AgreementRow uses as its bottom
        // padding, so changing it moves both ends of the form.
        Spacer(modifier = Modifier.height(PhoneLoginLayout.compactTopPadding))

        Text(
            text = stringResource(R.string.auth_phone_login_title),
            modifier = Modifier.padding(horizontal = PhoneLoginLayout.horizontalPadding),
            color = Color.Black,
            style = BilliardTheme.typography.h2.asSingleLine(),
        )
        Spacer(modifier = Modifier.height(PhoneLoginLayout.titleDescriptionSpacing))
        Text(
            text = stringResource(R.string.auth_phone_login_description),
            modifier = Modifier.padding(horizontal = PhoneLoginLayout.horizontalPadding),
            color = BilliardPalette.gray666,
            style = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Medium),
        )
        Spacer(modifier = Modifier.height(PhoneLoginLayout.descriptionInputSpacing))

        PhoneInputRow(
            value = phoneNumber,
            onValueChange = onPhoneChanged,
            modifier = Modifier.padding(horizontal = PhoneLoginLayout.horizontalPadding),
        )

        Spacer(modifier = Modifier.height(PhoneLoginLayout.fieldSpacing))
        // Both the sending flag and the countdown are passed down; SmsCodeAction combines them
        // into one enabled state.
        SmsCodeInputRow(
            value = smsCode,
            isSending = smsCodeLoading,
            countdownSeconds = smsCountdownSeconds,
            onValueChange = onSmsCodeChanged,
            onGetSmsCodeClick = onGetSmsCode,
            modifier = Modifier.padding(horizontal = PhoneLoginLayout.horizontalPadding),
        )
        Spacer(modifier = Modifier.height(PhoneLoginLayout.fieldSpacing))
        InviteCodeInputRow(
            value = inviteCode,
            onValueChange = onInviteCodeChanged,
            modifier = Modifier.padding(horizontal = PhoneLoginLayout.horizontalPadding),
        )

        Spacer(modifier = Modifier.height(PhoneLoginLayout.codeLoginSpacing))
        // While smsLoginLoading is true the button rejects clicks, which blocks a second login
        // request. disabledContainerColor equals the normal color, so the button keeps its green
        // look and only its content changes. Zero content padding leaves the whole fixed
        // actionHeight for centring the spinner or label.
        Button(
            onClick = onSmsLogin,
            modifier = Modifier
                .padding(horizontal = PhoneLoginLayout.horizontalPadding)
                .fillMaxWidth()
                .height(PhoneLoginLayout.actionHeight),
            enabled = !smsLoginLoading,
            shape = RoundedCornerShape(PhoneLoginLayout.fieldRadius),
            colors = ButtonDefaults.buttonColors(
                containerColor = BilliardPalette.color12B978,
                disabledContainerColor = BilliardPalette.color12B978,
            ),
            contentPadding = PaddingValues(PhoneLoginLayout.zeroPadding),
        ) {
            // The spinner replaces the label rather than sitting beside it, so the button's width
            // and height do not change while loading.
            if (smsLoginLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(PhoneLoginLayout.loadingSize),
                    color = BilliardTheme.colors.onPrimary,
                    strokeWidth = PhoneLoginLayout.progressStrokeWidth,
                )
            } else {
                Text(
                    text = stringResource(R.string.auth_login),
                    color = BilliardTheme.colors.onPrimary,
                    style = BilliardTheme.typography.subtitle1.copy(fontWeight = FontWeight.Bold).asSingleLine(),
                )
            }
        }

        Spacer(modifier = Modifier.height(PhoneLoginLayout.loginOtherMethodSpacing))
        Text(
            text = stringResource(R.string.auth_other_login_method),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = PhoneLoginLayout.horizontalPadding),
            color = BilliardPalette.gray999,
            textAlign = TextAlign.Center,
            style = BilliardTheme.typography.labelSmall.asSingleLine(),
        )
        Spacer(modifier = Modifier.height(PhoneLoginLayout.otherMethodWechatSpacing))
        // Centred on its own because the column's other children fill the width or use horizontal
        // padding instead.
        WechatLoginButton(
            loading = wechatLoginLoading,
            onClick = onWechatLogin,
            modifier = Modifier.align(Alignment.CenterHorizontally),
        )

        Spacer(modifier = Modifier.height(PhoneLoginLayout.wechatAgreementSpacing))
        AgreementRow(
            checked = agreementChecked,
            onCheckedChange = onAgreementCheckedChange,
            onUserAgreementClick = onUserAgreementClick,
            onPrivacyPolicyClick = onPrivacyPolicyClick,
        )
        Spacer(modifier = Modifier.height(PhoneLoginLayout.bottomPadding))
    }
}

/**
 * A fixed-height rounded grey row: the country code label, a thin vertical divider, then the text
 * field taking whatever width remains.
 */
@Composable
private fun PhoneInputRow(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(PhoneLoginLayout.fieldHeight)
            .clip(RoundedCornerShape(PhoneLoginLayout.fieldRadius))
            .background(BilliardPalette.minePageBackground)
            .padding(horizontal = PhoneLoginLayout.fieldHorizontalPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.auth_country_code),
            color = Color.Black,
            style = BilliardTheme.typography.body1,
        )
        Spacer(modifier = Modifier.width(PhoneLoginLayout.arrowDividerSpacing))
        // The divider is a plain box borderWidth wide and countryDividerHeight tall, centred
        // vertically by the row's alignment.
        Box(
            modifier = Modifier
                .width(PhoneLoginLayout.borderWidth)
                .height(PhoneLoginLayout.countryDividerHeight)
                .background(Color.White),
        )
        Spacer(modifier = Modifier.width(PhoneLoginLayout.dividerInputSpacing))
        // weight(1f) gives the field all width left after the label and divider.
        // KeyboardType.Phone only chooses the soft keyboard; no characters are filtered and no
        // length limit is set here, so any text typed or pasted reaches onValueChange as is.
        AuthBasicTextField(
            value = value,
            onValueChange = onValueChange,
            placeholder = stringResource(R.string.auth_phone_hint),
            keyboardType = KeyboardType.Phone,
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
        )
    }
}

/**
 * Same rounded shell as the phone row, with the code field first and the send action at the end.
 */
@Composable
private fun SmsCodeInputRow(
    value: String,
    isSending: Boolean,
    countdownSeconds: Int,
    onValueChange: (String) -> Unit,
    onGetSmsCodeClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(PhoneLoginLayout.fieldHeight)
            .clip(RoundedCornerShape(PhoneLoginLayout.fieldRadius))
            .background(BilliardPalette.minePageBackground)
            .padding(horizontal = PhoneLoginLayout.fieldHorizontalPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AuthBasicTextField(
            value = value,
            onValueChange = onValueChange,
            placeholder = stringResource(R.string.auth_sms_code_hint),
            keyboardType = KeyboardType.Number,
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
        )
        // Placed after the weighted field, so the action is measured at its own width and the
        // field takes the rest; a long countdown label therefore narrows the field.
        SmsCodeAction(
            isSending = isSending,
            countdownSeconds = countdownSeconds,
            onClick = onGetSmsCodeClick,
        )
    }
}

/**
 * Same shell as the other rows with no trailing control, so the field spans the full inner width.
 */
@Composable
private fun InviteCodeInputRow(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(PhoneLoginLayout.fieldHeight)
            .clip(RoundedCornerShape(PhoneLoginLayout.fieldRadius))
            .background(BilliardPalette.minePageBackground)
            .padding(horizontal = PhoneLoginLayout.fieldHorizontalPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AuthBasicTextField(
            value = value,
            onValueChange = onValueChange,
            placeholder = stringResource(R.string.auth_invite_code_hint),
            keyboardType = KeyboardType.Text,
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
        )
    }
}

/**
 * Shared single-line field for all three rows: BasicTextField with the theme's body text in black,
 * a solid green cursor and a placeholder drawn behind the text. A Brush is needed for the cursor,
 * so a vertical gradient between two identical colors gives a solid one.
 */
@Composable
private fun AuthBasicTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType,
    modifier: Modifier = Modifier,
) {
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        singleLine = true,
        textStyle = BilliardTheme.typography.body1.copy(color = Color.Black),
        cursorBrush = Brush.verticalGradient(
            listOf(BilliardPalette.color12B978, BilliardPalette.color12B978),
        ),
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        decorationBox = { innerTextField ->
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The placeholder shows only when value is exactly empty; a single space hides it.
                // It shares the CenterStart box with the typed text, so both start at the same
                // left edge.
                if (value.isEmpty()) {
                    Text(
                        text = placeholder,
                        color = BilliardPalette.gray999,
                        style = BilliardTheme.typography.body1,
                    )
                }
                // The decoration box must call innerTextField exactly once; without this call the
                // editable text and cursor would not appear.
                innerTextField()
            }
        },
    )
}

/**
 * The trailing control of the SMS row: a spinner while a code request is in flight, otherwise a
 * text label that reads either the countdown or the get-code prompt.
 */
@Composable
private fun SmsCodeAction(
    isSending: Boolean,
    countdownSeconds: Int,
    onClick: () -> Unit,
) {
    // Clicks are accepted only when no request is in flight and the countdown is exactly zero. For
    // example, isSending false with 37 seconds left gives enabled false; isSending false with 0
    // gives enabled true.
    val enabled = !isSending && countdownSeconds == 0
    Box(
        modifier = Modifier
            .height(PhoneLoginLayout.fieldHeight)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The box keeps fieldHeight in both branches, so switching to the spinner does not change
        // the row's height.
        if (isSending) {
            CircularProgressIndicator(
                modifier = Modifier.size(PhoneLoginLayout.loadingSize),
                color = BilliardPalette.color12B978,
                strokeWidth = PhoneLoginLayout.progressStrokeWidth,
            )
        } else {
            // With countdownSeconds 37 the countdown string resource is formatted with 37; at 0
            // the get-code prompt shows instead. A negative value falls to the prompt but stays
            // disabled, since enabled needs exactly zero.
            val text = if (countdownSeconds > 0) {
                stringResource(R.string.auth_sms_countdown, countdownSeconds)
            } else {
                stringResource(R.string.auth_get_sms_code)
            }
            Text(
                text = text,
                color = if (enabled) {
                    BilliardPalette.color12B978
                } else {
                    BilliardPalette.color12B978.copy(alpha = PhoneLoginLayout.disabledAlpha)
                },
                style = BilliardTheme.typography.body1.copy(fontWeight = FontWeight.Bold).asSingleLine(),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Round tappable WeChat icon sized wechatSize; clicks are ignored while loading, and a spinner is
 * drawn over the icon during that time.
 */
@Composable
private fun WechatLoginButton(
    loading: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .size(PhoneLoginLayout.wechatSize)
            .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
            .clickable(enabled = !loading, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Color.Unspecified keeps the drawable's own colors instead of tinting it with the content
        // color.
        Icon(
            painter = painterResource(com.brivirio.billiard.core.ui.R.drawable.ic_share_wechat),
            contentDescription = stringResource(R.string.auth_wechat),
            modifier = Modifier.fillMaxSize(),
            tint = Color.Unspecified,
        )
        // Box stacks later children on top, so the spinner draws over the icon, which stays
        // visible underneath.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(PhoneLoginLayout.loadingSize),
                color = BilliardTheme.colors.onPrimary,
                strokeWidth = PhoneLoginLayout.progressStrokeWidth,
            )
        }
    }
}

/**
 * A custom round checkbox followed by one line of text in which the user agreement and privacy
 * policy titles are green and tappable; the rest of the line does nothing when tapped.
 */
@Composable
private fun AgreementRow(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onUserAgreementClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit,
) {
    // The spoken description follows the checked state, so accessibility services announce whether
    // the agreement is currently accepted.
    val checkContentDescription = stringResource(
        if (checked) {
            R.string.auth_agreement_checked_content_description
        } else {
            R.string.auth_agreement_unchecked_content_description
        },
    )
    // Built from four resource strings: prefix, user agreement title tagged "user", the joining
    // word, privacy title tagged "privacy". Each title pushes an annotation and then a style, so
    // later onClick lookups can map a tapped character back to its link.
    val agreementText = buildAnnotatedString {
        append(stringResource(R.string.auth_agreement_prefix))
        pushStringAnnotation("user", "user")
        pushStyle(SpanStyle(color = BilliardPalette.color12B978))
        append(stringResource(R.string.auth_user_agreement_book_title))
        // Two pops close the style and then the annotation, in reverse order of pushing; leaving
        // either open would color or tag the text that follows.
        pop()
        pop()
        append(stringResource(R.string.auth_and))
        pushStringAnnotation("privacy", "privacy")
        pushStyle(SpanStyle(color = BilliardPalette.color12B978))
        append(stringResource(R.string.auth_privacy_policy_book_title))
        pop()
        pop()
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = PhoneLoginLayout.horizontalPadding,
                end = PhoneLoginLayout.horizontalPadding,
                bottom = PhoneLoginLayout.compactTopPadding,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The box draws a circular border and fill, green when checked and transparent with a
        // secondaryText border when not. Tapping reports the opposite of checked and does not flip
        // anything here; the caller must update agreementChecked for the box to change.
        Box(
            modifier = Modifier
                .size(PhoneLoginLayout.agreementCheckSize)
                .clip(RoundedCornerShape(BilliardTheme.dimens.radiusCircle))
                .border(
                    width = PhoneLoginLayout.borderWidth,
                    color = if (checked) BilliardPalette.color12B978 else BilliardTheme.colors.secondaryText,
                    shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
                )
                .background(
                    color = if (checked) BilliardPalette.color12B978 else Color.Transparent,
                    shape = RoundedCornerShape(BilliardTheme.dimens.radiusCircle),
                )
                .clickable { onCheckedChange(!checked) }
                .semantics { contentDescription = checkContentDescription },
            contentAlignment = Alignment.Center,
        ) {
            // The check mark is composed only in the checked state; the unchecked box is an empty
            // outlined circle.
            if (checked) {
                Icon(
                    painter = painterResource(R.drawable.ic_auth_check),
                    contentDescription = null,
                    modifier = Modifier.size(PhoneLoginLayout.agreementCheckIconSize),
                    tint = Color.Unspecified,
                )
            }
        }
        Spacer(modifier = Modifier.width(PhoneLoginLayout.checkTextSpacing))
        // ClickableText passes the character offset of the tap, which onClick matches against the
        // annotations added above.
        ClickableText(
            text = agreementText,
            style = BilliardTheme.typography.caption.asSingleLine(),
            onClick = { offset ->
                when {
                    // getStringAnnotations with the same start and end returns the annotations
                    // that cover that one character. A tap on the prefix or the joining word
                    // matches neither tag, so the when falls through and nothing is called.
                    agreementText.getStringAnnotations("user", offset, offset).isNotEmpty() -> onUserAgreementClick()
                    agreementText.getStringAnnotations("privacy", offset, offset).isNotEmpty() -> onPrivacyPolicyClick()
                }
            },
        )
    }
}

/**
 * Shows the shared confirm dialog only while show is true. Confirm and dismiss are passed straight
 * through and neither clears the flag here, so the caller must set showAgreementRequiredDialog to
 * false to close it.
 */
@Composable
private fun AgreementRequiredDialog(
    show: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    if (!show) return
    // The cancel label comes from the core UI module's resources; the other three strings come
    // from the auth module.
    BilliardConfirmDialog(
        title = stringResource(R.string.auth_agreement_required_title),
        message = stringResource(R.string.auth_agreement_required_message),
        confirmText = stringResource(R.string.auth_agreement_required_confirm),
        dismissText = stringResource(com.brivirio.billiard.core.ui.R.string.common_cancel),
        onConfirm = onConfirm,
        onDismiss = onDismiss,
    )
}

/**
 * Preview with empty fields, zero countdown and every flag false, so it shows the idle state: no
 * spinners, get-code prompt enabled, checkbox unchecked and dialog hidden.
 */
@Preview(showBackground = true)
@Composable
fun PhoneLoginScreenPreview() {
    BilliardTheme {
        PhoneLoginScreen(
            onBack = {},
            phoneNumber = "",
            smsCode = "",
            inviteCode = "",
            smsCodeLoading = false,
            smsLoginLoading = false,
            smsCountdownSeconds = 0,
            wechatLoginLoading = false,
            agreementChecked = false,
            showAgreementRequiredDialog = false,
            onPhoneChanged = {},
            onSmsCodeChanged = {},
            onInviteCodeChanged = {},
            onGetSmsCode = {},
            onSmsLogin = {},
            onWechatLogin = {},
            onAgreementCheckedChange = {},
            onAgreementDialogConfirm = {},
            onAgreementDialogDismiss = {},
            onUserAgreementClick = {},
            onPrivacyPolicyClick = {},
        )
    }
}
