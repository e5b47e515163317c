package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.R

// Row for the SMS verification code: a text field beside a send-code button.
@Composable
private fun ProfileSmsCodeInput(
    value: String,
    enabled: Boolean,
    buttonEnabled: Boolean,
    buttonText: String,
    onValueChange: (String) -> Unit,
    onRequestSmsCode: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = ProfileEditLayout.inputHorizontalPadding),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // The padding sits before border, so the outline is drawn inside the padded area. The end
        // padding leaves a gap before the button, and the top padding moves the outline down
        // within inputOuterHeight.
        Box(
            modifier = Modifier
                .weight(1f)
                .height(ProfileEditLayout.inputOuterHeight)
                .padding(end = ProfileEditLayout.inputHorizontalPadding)
                .padding(top = ProfileEditLayout.inputTopPadding)
                .border(
                    width = ProfileEditLayout.inputBorderWidth,
                    color = ProfileEditLayout.inputBorderColor,
                    shape = RoundedCornerShape(ProfileEditLayout.inputRadius)
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // The field's enabled and buttonEnabled are separate flags, so the field can stay
            // editable while the button is disabled. KeyboardType.Number only picks the keyboard.
            // onValueChange still gets whatever text is entered, so any digit filtering belongs to
            // the caller.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                enabled = enabled,
                singleLine = true,
                textStyle = BilliardTheme.typography.body1.copy(
                    color = BilliardTheme.colors.primaryText,
                    fontWeight = FontWeight.Medium
                ),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                decorationBox = { innerTextField ->
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // isBlank means the hint also shows when the value holds only spaces. The
                        // hint is placed before innerTextField, so any typed text is drawn over
                        // it.
                        if (value.isBlank()) {
                            Text(
                                text = stringResource(R.string.mine_profile_edit_sms_code_hint),
                                color = BilliardTheme.colors.secondaryText,
                                style = BilliardTheme.typography.body1
                            )
                        }
                        // BasicTextField needs innerTextField called exactly once, or no editable
                        // text is shown.
                        innerTextField()
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(ProfileEditLayout.inputInnerHeight)
                    .align(Alignment.CenterStart)
                    .padding(
                        start = ProfileEditLayout.inputTextPadding,
                        end = ProfileEditLayout.smsButtonWidth + ProfileEditLayout.inputTextPadding
                    )
            )
        }
        // clip comes before background so the fill follows the rounded corners. clickable comes
        // after clip, so the press ripple stays inside the same shape. Clicks are ignored while
        // buttonEnabled is false.
        Box(
            modifier = Modifier
                .padding(end = ProfileEditLayout.smsButtonEndPadding)
                .width(ProfileEditLayout.smsButtonWidth)
                .height(ProfileEditLayout.inputInnerHeight)
                .clip(RoundedCornerShape(ProfileEditLayout.inputRadius))
                .background(
                    if (buttonEnabled) {
                        ProfileEditLayout.smsButtonColor
                    } else {
                        BilliardTheme.colors.background
                    }
                )
                .border(
                    width = ProfileEditLayout.inputBorderWidth,
                    color = if (buttonEnabled) {
                        // When enabled, the solid fill marks the button, so its outline is
                        // transparent. When disabled, it uses the field's border color over the
                        // plain background.
                        Color.Transparent
                    } else {
                        ProfileEditLayout.inputBorderColor
                    },
                    shape = RoundedCornerShape(ProfileEditLayout.inputRadius)
                )
                .clickable(enabled = buttonEnabled, onClick = onRequestSmsCode),
            contentAlignment = Alignment.Center
        ) {
            // The button has a fixed width, so long labels are cut to one line with an ellipsis.
            Text(
                text = buttonText,
                color = if (buttonEnabled) {
                    BilliardTheme.colors.onPrimary
                } else {
                    BilliardTheme.colors.secondaryText
                },
                style = BilliardTheme.typography.body2,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
