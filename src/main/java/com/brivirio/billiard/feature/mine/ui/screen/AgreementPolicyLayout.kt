/*
 * Height and inner inset of the agreement screen's segmented tab control.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal object AgreementPolicyLayout {
    val segmentedTabHeight: Dp = 36.dp
    val segmentedTabInset: Dp = 2.dp
}
