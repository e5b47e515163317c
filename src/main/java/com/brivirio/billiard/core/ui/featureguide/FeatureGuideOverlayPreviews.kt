/*
 * Renders two light-theme previews of FeatureGuideScrimAndTooltip, each laid over a dark full-size
 * box that holds centred text. Both pass the shared previewGuideStep, the theme radius and bubble
 * spacing, the same scrim colour and a 280 by 16 dp preview size, and leave every callback empty.
 * They differ in the target rectangle, the step data, the arrow alignment and whether the expanded
 * state is forced.
 */
package com.brivirio.billiard.core.ui.featureguide

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.core.ui.theme.asSingleLine

@Preview(name = "浅色", showBackground = true)
@Composable
private fun PreviewCenteredGuide() {
    BilliardTheme(darkTheme = false) {
        Box(modifier = Modifier.fillMaxSize().background(Color(0xFF14161A))) {
            Text(
                text = "页面内容",
                modifier = Modifier.align(Alignment.Center),
                color = Color.White,
                style = BilliardTheme.typography.body1.asSingleLine(),
            )
            // Rect takes left, top, right, bottom, so the highlighted target is 190 by 60 px. The
            // default arrow style centres the arrow, and a null forceExpandedPreview leaves
            // expansion to the overlay.
            FeatureGuideScrimAndTooltip(
                rect = Rect(110f, 240f, 300f, 300f),
                step = previewGuideStep,
                onClaim = {},
                onDismissAll = {},
                radiusPx = BilliardTheme.dimens.radiusMedium,
                scrimColor = Color(0x99000000),
                alphaNonSpotlight = null,
                bubbleDp = BilliardTheme.dimens.spacingSmall,
                arrowStyle = FeatureGuideArrowStyle(),
                forceExpandedPreview = null,
                previewWidthDp = 280.dp,
                previewHeightDp = 16.dp,
            )
        }
    }
}

@Preview(name = "浅色 · 末帧展开", showBackground = true)
@Composable
private fun PreviewEndGuide() {
    BilliardTheme(darkTheme = false) {
        Box(modifier = Modifier.fillMaxSize().background(Color(0xFF14161A))) {
            Text(
                text = "页面内容",
                modifier = Modifier.align(Alignment.Center),
                color = Color.White,
                style = BilliardTheme.typography.body1.asSingleLine(),
            )
            // This target is 110 by 50 px and sits lower down. The copied step sets index 3 and a
            // new action label, End places the arrow centre 16 dp in from the bubble's right edge,
            // and true forces the expanded look.
            FeatureGuideScrimAndTooltip(
                rect = Rect(150f, 760f, 260f, 810f),
                step = previewGuideStep.copy(stepIndex = 3, actionText = "知道了"),
                onClaim = {},
                onDismissAll = {},
                radiusPx = BilliardTheme.dimens.radiusMedium,
                scrimColor = Color(0x99000000),
                alphaNonSpotlight = null,
                bubbleDp = BilliardTheme.dimens.spacingSmall,
                arrowStyle = FeatureGuideArrowStyle(align = FeatureGuideArrowAlign.End),
                forceExpandedPreview = true,
                previewWidthDp = 280.dp,
                previewHeightDp = 16.dp,
            )
        }
    }
}
