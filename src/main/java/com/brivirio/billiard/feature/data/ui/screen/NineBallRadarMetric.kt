package com.brivirio.billiard.feature.data.ui.screen

import androidx.annotation.StringRes

/**
 * 9球雷达指标展示模型。
 */
data class NineBallRadarMetric(
    @param:StringRes val labelResId: Int,
    val value: Float?,
    val valueRadar: Float,
)
