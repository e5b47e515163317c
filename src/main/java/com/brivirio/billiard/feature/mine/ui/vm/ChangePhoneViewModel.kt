package com.brivirio.billiard.feature.mine.ui.vm

/** 以 1 开头的 11 位手机号。 */
internal val MOBILE_REGEX = Regex("^1\\d{10}$")
