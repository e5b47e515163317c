/*
 * Keeps four preset ChangePhoneContent screens that differ only in the ChangePhoneUiState passed
 * in. Since all callbacks are empty, input or taps change nothing, so each one stays fixed in its
 * single state.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.runtime.Composable
import com.brivirio.billiard.feature.mine.ui.vm.ChangePhoneUiState

// Sample ChangePhoneContent renderings, each with no-op callbacks.
object ComposableSingletonsChangePhoneScreen {
    /**
     * Loading with both numbers filled and countdown set to 58; this is the only sample that sets
     * countdown itself.
     */
    internal val lambda_1308787449: @Composable () -> Unit = {
        ChangePhoneContent(
            state =
                ChangePhoneUiState(
                    isLoading = true,
                    phone = "13800138000",
                    newPhone = "13900139000",
                    countdown = 58,
                ),
            onBack = {},
            onPhoneChange = {},
            onCodeChange = {},
            onSendCode = {},
            onSubmit = {},
        )
    }

    /**
     * Passes ChangePhoneUiState() with no arguments, so this rendering follows whatever that class
     * sets as defaults.
     */
    internal val lambda1120217787: @Composable () -> Unit = {
        ChangePhoneContent(
            state = ChangePhoneUiState(),
            onBack = {},
            onPhoneChange = {},
            onCodeChange = {},
            onSendCode = {},
            onSubmit = {},
        )
    }

    /**
     * Loading with just the current phone; newPhone and countdown keep their defaults.
     */
    internal val lambda1010225834: @Composable () -> Unit = {
        ChangePhoneContent(
            state =
                ChangePhoneUiState(
                    isLoading = true,
                    phone = "13800138000",
                ),
            onBack = {},
            onPhoneChange = {},
            onCodeChange = {},
            onSendCode = {},
            onSubmit = {},
        )
    }

    /**
     * Success case with the new phone and code set; isLoading is not passed, so it takes its
     * default.
     */
    internal val lambda_2021144942: @Composable () -> Unit = {
        ChangePhoneContent(
            state =
                ChangePhoneUiState(
                    isSuccess = true,
                    newPhone = "13900139000",
                    code = "123456",
                ),
            onBack = {},
            onPhoneChange = {},
            onCodeChange = {},
            onSendCode = {},
            onSubmit = {},
        )
    }
}
