/*
 * Holds where the guide bubble's arrow sits horizontally; edgeInset applies to Start and End, and
 * customXInWindow only to Custom.
 */
package com.brivirio.billiard.core.ui.featureguide

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class FeatureGuideArrowStyle(
    val align: FeatureGuideArrowAlign = FeatureGuideArrowAlign.Center,
    /** 靠左/靠右时，箭头中心到气泡左/右边缘的内边距 */
    val edgeInset: Dp = 16.dp,
    /** [FeatureGuideArrowAlign.Custom] 时的箭头中心 X（窗口坐标，px） */
    val customXInWindow: Float? = null,
)
