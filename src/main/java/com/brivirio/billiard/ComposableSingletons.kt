package com.brivirio.billiard

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brivirio.billiard.core.ui.theme.BilliardTheme

// 隐私政策弹窗的标题文本
internal val privacyConsentDialogTitle: @Composable () -> Unit = {
    Text(
        stringResource(R.string.privacy_consent_title),
        Modifier.padding(top = BilliardTheme.dimens.spacingExtraLarge),
        BilliardTheme.colors.monthTextColor,
        style = BilliardTheme.typography.subtitle700
    )
}
