/*
 * Holds preview content for the account deletion screen. Each lambda builds a sample user with
 * previewUserProfile and a state for one AccountDeletionStep with previewAccountDeletionState,
 * then renders AccountDeletionContent. Every onAction is a no-op, so nothing is dispatched from a
 * preview. The lambdas differ in the step and in the few extra fields set for it, so each one
 * shows a single stage of the flow.
 */
package com.brivirio.billiard.feature.auth.ui.screen

import androidx.compose.runtime.Composable
import com.brivirio.billiard.feature.auth.ui.vm.AccountDeletionStep

internal object `ComposableSingletons$AccountDeletionScreenKt` {
    /**
     * Notice step built from the helper's defaults; the next lambda repeats it with
     * agreementChecked set to true, so the pair shows the step both ways.
     */
    val `lambda$179947197`: @Composable () -> Unit = {
        val previewUser = previewUserProfile(mobile = "13800001234")
        val state = previewAccountDeletionState(
            step = AccountDeletionStep.Notice,
            user = previewUser,
        )

        AccountDeletionContent(
            state = state,
            onAction = {},
        )
    }
    val `lambda$1083166180`: @Composable () -> Unit = {
        val previewUser = previewUserProfile(mobile = "13800001234")
        val state = previewAccountDeletionState(
            step = AccountDeletionStep.Notice,
            user = previewUser,
            agreementChecked = true,
        )

        AccountDeletionContent(
            state = state,
            onAction = {},
        )
    }
    /**
     * Pairs an empty mobile with ConfirmNoMobile, so the sample user and the step agree.
     */
    val `lambda$634072240`: @Composable () -> Unit = {
        val previewUser = previewUserProfile(mobile = "")
        val state = previewAccountDeletionState(
            step = AccountDeletionStep.ConfirmNoMobile,
            user = previewUser,
        )

        AccountDeletionContent(
            state = state,
            onAction = {},
        )
    }
    /**
     * VerifyMobile with a six-digit code already filled in and a nonzero resendCountdown, so the
     * countdown case is rendered.
     */
    val `lambda$652229170`: @Composable () -> Unit = {
        val previewUser = previewUserProfile(mobile = "13800001234")
        val state = previewAccountDeletionState(
            step = AccountDeletionStep.VerifyMobile,
            user = previewUser,
            verificationCode = "123456",
            resendCountdown = 55,
        )

        AccountDeletionContent(
            state = state,
            onAction = {},
        )
    }
    /**
     * The submitted fields are set with copy on the state the helper returns. The cooling days
     * value equals the gap between the two sample times.
     */
    val `lambda$-227037800`: @Composable () -> Unit = {
        val previewUser = previewUserProfile(mobile = "13800001234")
        val state = previewAccountDeletionState(
            step = AccountDeletionStep.Submitted,
            user = previewUser,
        ).copy(
            submittedApplyTime = "2026-10-31",
            submittedExecuteTime = "2026-11-07",
            submittedCoolingDays = 7,
        )

        AccountDeletionContent(
            state = state,
            onAction = {},
        )
    }
}
