/*
 * Converts each LayoutCoordinates it receives into a Rect through guideHoleInWindow and forwards
 * that Rect to onFirstPlayerHole.
 */
package com.brivirio.billiard.feature.data.ui.screen

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates

import com.brivirio.billiard.core.ui.featureguide.guideHoleInWindow

internal class FirstPlayerHoleAction(
    private val onFirstPlayerHole: (Rect) -> Unit,
) : (LayoutCoordinates) -> Unit {
    /**
     * Runs on every call, so the callback fires again each time new coordinates arrive.
     */
    override fun invoke(coordinates: LayoutCoordinates): Unit = onFirstPlayerHole(coordinates.guideHoleInWindow())
}
