package com.brivirio.billiard.push

import com.brivirio.billiard.core.data.repository.PrivacyConsentDecision

const val TIM_PUSH_REGISTRATION_ID_STORAGE_KEY = "key_tencent_push_registration_id"

val TENCENT_PUSH_RETRY_DELAYS_MS = longArrayOf(1_000L, 5_000L, 30_000L)

val USER_PUSH_BIND_RETRY_DELAYS_MS = longArrayOf(1_000L, 5_000L, 30_000L)

internal fun shouldInitializeTencentPush(
    isConfigured: Boolean,
    decision: PrivacyConsentDecision,
): Boolean = isConfigured && decision == PrivacyConsentDecision.Accepted
