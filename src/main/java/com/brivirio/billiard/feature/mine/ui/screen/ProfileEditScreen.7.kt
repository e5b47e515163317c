package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.ui.vm.ProfileEditUiState

/**
 * Read-only display of the current mobile number, shown when no change is in progress.
 */
@Composable
private fun ProfileMobileSection(mobile: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = ProfileEditLayout.pageSidePadding,
                top = ProfileEditLayout.mobileSectionTop,
                end = ProfileEditLayout.pageSidePadding
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.mine_profile_edit_mobile),
            color = BilliardTheme.colors.secondaryText,
            style = BilliardTheme.typography.body2
        )
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall))
        // A null from maskMobileOrNull shows the "unbound" label instead, so an unusable number is
        // never printed raw.
        Text(
            text = mobile.maskMobileOrNull() ?: stringResource(R.string.mine_profile_edit_mobile_unbound),
            color = BilliardTheme.colors.primaryText,
            fontWeight = FontWeight.Medium,
            style = BilliardTheme.typography.body1
        )
    }
}

/**
 * Form for switching to a new mobile number verified by an SMS code. Every control shares the same
 * lock: disabled while loading or saving.
 */
@Composable
private fun ProfileChangeMobileSection(
    state: ProfileEditUiState,
    onCancelChangeMobile: () -> Unit,
    onNewMobileChange: (String) -> Unit,
    onSmsCodeChange: (String) -> Unit,
    onRequestSmsCode: () -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // Uses the same padding as ProfileMobileSection, so the header keeps its position when the
        // two sections swap.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = ProfileEditLayout.pageSidePadding,
                    top = ProfileEditLayout.mobileSectionTop,
                    end = ProfileEditLayout.pageSidePadding
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.mine_profile_edit_change_mobile),
                color = BilliardTheme.colors.secondaryText,
                style = BilliardTheme.typography.body2
            )
            // Cancel is locked during loading or saving, so the form can't be dismissed
            // mid-request.
            Text(
                text = stringResource(R.string.common_cancel),
                modifier = Modifier.clickable(
                    enabled = !state.loading && !state.saving,
                    onClick = onCancelChangeMobile
                ),
                color = BilliardTheme.colors.primary,
                style = BilliardTheme.typography.body2
            )
        }
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall))
        ProfileEditInput(
            value = state.newMobile,
            label = stringResource(R.string.mine_profile_edit_mobile_hint),
            enabled = !state.loading && !state.saving,
            keyboardType = KeyboardType.Phone,
            onValueChange = onNewMobileChange
        )
        Spacer(modifier = Modifier.height(BilliardTheme.dimens.spacingSmall))
        // Whether the code can be requested comes from state.canRequestSmsCode, separate from the
        // input's enabled flag.
        ProfileSmsCodeInput(
            value = state.smsCode,
            enabled = !state.loading && !state.saving,
            canRequestSmsCode = state.canRequestSmsCode,
            buttonText = when {
                // Sending takes priority over the countdown. A countdown of zero or below falls
                // back to the "get code" label.
                state.smsSending -> stringResource(R.string.common_loading)
                state.smsCountdown > 0 -> stringResource(R.string.mine_profile_edit_sms_countdown, state.smsCountdown)
                else -> stringResource(R.string.mine_profile_edit_get_sms_code)
            },
            onValueChange = onSmsCodeChange,
            onRequestSmsCode = onRequestSmsCode
        )
    }
}
