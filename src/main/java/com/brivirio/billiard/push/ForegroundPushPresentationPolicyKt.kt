/*
 * Declares the tim_push source string as a file-level internal constant.
 */
@file:JvmName("ForegroundPushPresentationPolicyKt")

package com.brivirio.billiard.push

internal const val SOURCE_TIM_PUSH = "tim_push"
