/*
 * Previews WechatCompleteProfileSheet with a sample nickname, an empty mobile, no error, binding
 * off and no-op callbacks, so it renders before any input.
 */
package com.brivirio.billiard.feature.auth.ui.screen

import androidx.compose.runtime.Composable

internal object `ComposableSingletons$WechatCompleteProfileSheetKt` {
    val `lambda$-1694283566`: @Composable () -> Unit = {
        val previewNickname = "\u5f20\u4e09"
        WechatCompleteProfileSheet(

            nickname = previewNickname,
            mobile = "",
            mobileError = "",
            isBinding = false,
            onMobileChange = {},
            onConfirmBind = {},
        )
    }
}
