/*
 * Holds the text, step position and button labels shown for one guide step.
 */
package com.brivirio.billiard.core.ui.featureguide

data class FeatureGuideStepUi(
    val title: String,
    val description: String,
    /** 当前组内第几步，从 1 开始 */
    val stepIndex: Int = 1,
    /** 组内总步数 */
    val stepTotal: Int = 0,
    val primaryLabel: String,
    val secondaryLabel: String? = null
)
