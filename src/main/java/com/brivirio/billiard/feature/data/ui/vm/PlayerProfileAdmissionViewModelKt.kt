@file:JvmName("PlayerProfileAdmissionViewModelKt")

package com.brivirio.billiard.feature.data.ui.vm

/** 资料裁决的超时时间（毫秒）。 */
const val PLAYER_PROFILE_ADMISSION_TIMEOUT_MILLIS = 10_000L
