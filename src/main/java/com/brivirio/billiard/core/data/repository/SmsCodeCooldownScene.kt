/*
 * Scenes that each keep a separate SMS code cooldown, each under its own storage key for the
 * deadline.
 */
package com.brivirio.billiard.core.data.repository

enum class SmsCodeCooldownScene(internal val storageKey: String) {
    Login("sms_code_cooldown_login_deadline"),
    ChangeMobile("sms_code_cooldown_change_mobile_deadline"),
    AccountDeletion("sms_code_cooldown_account_deletion_deadline"),
}
