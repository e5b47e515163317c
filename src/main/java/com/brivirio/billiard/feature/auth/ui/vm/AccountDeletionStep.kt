/*
 * Enumerates the account deletion stages; ordinals follow declaration order.
 */
package com.brivirio.billiard.feature.auth.ui.vm

enum class AccountDeletionStep {
    Notice,
    ConfirmNoMobile,
    VerifyMobile,
    Submitted,
}
