package com.brivirio.billiard.feature.data.ui.screen

import androidx.annotation.StringRes

/**
 * 8球雷达指标展示模型。
 */
data class EightBallRadarMetric(
    @param:StringRes val labelResId: Int,
    val value: Float?,
    val valueRadar: Float,
)
