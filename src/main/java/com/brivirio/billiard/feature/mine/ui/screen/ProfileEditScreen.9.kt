package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.ui.vm.ProfileEditUiState

@Composable
private fun ProfileEditError(
    e: AppError?,
    canRetry: Boolean,
    onRetry: () -> Unit
) {
    // No error means nothing is drawn.
    if (e == null) return

    // Padding before the background insets the tinted box from the page edges; the padding after
    // it spaces the content inside the box.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = ProfileEditLayout.pageSidePadding)
            .background(
                color = BilliardTheme.colors.error.copy(alpha = ProfileEditLayout.errorBackgroundAlpha),
                shape = RoundedCornerShape(BilliardTheme.dimens.radiusMedium)
            )
            .padding(BilliardTheme.dimens.spacingMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight lets the message take the free width, keeping the retry link at the end.
        Text(
            modifier = Modifier.weight(1f),
            text = errorText(e),
            color = BilliardTheme.colors.error,
            style = BilliardTheme.typography.body2
        )

        if (canRetry) {
            Text(
                text = stringResource(R.string.common_retry),
                color = BilliardTheme.colors.primary,
                style = BilliardTheme.typography.body2,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.clickable(onClick = onRetry)
            )
        }
    }
}

@Composable
private fun errorText(e: AppError): String {
    // With no else branch this when must stay exhaustive, so a new AppError subtype needs its own
    // message here.
    return when (e) {
        AppError.Auth -> stringResource(R.string.common_auth_error)
        AppError.Network -> stringResource(R.string.common_network_error)
        AppError.Server -> stringResource(R.string.common_server_error)
        is AppError.Biz -> e.message.ifBlank { stringResource(R.string.common_unknown_error) }
        AppError.Unknown -> stringResource(R.string.common_unknown_error)
    }
}

// Keeps the first three and last four characters; values that already contain '*' pass through.
private fun String.maskMobileOrNull(): String? {
    val phone = trim()
    // Blank or whitespace-only input yields null rather than a mask.
    if (phone.isBlank()) return null
    if (phone.contains("*")) return phone
    // Seven or more characters keep the ends, e.g. "13800138000" becomes "138****8000"; anything
    // shorter is replaced entirely by "****".
    return if (phone.length >= 7) {
        "${phone.take(3)}****${phone.takeLast(4)}"
    } else {
        "****"
    }
}

@Preview(showBackground = true)
@Composable
private fun ProfileEditContentPreview() {
    val state = ProfileEditUiState(
        nickname = "askjdlkas",
        phone = "13800138000"
    )
    ProfileEditContent(
        state,
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {}
    )
}
