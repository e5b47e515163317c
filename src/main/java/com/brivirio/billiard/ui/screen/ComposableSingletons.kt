/*
 * Stores a composable lambda that draws the launch splash as two images, a logo and a title. Each
 * image comes from a drawable resource and has a localized content description. LaunchLayout
 * supplies each image's offset and size, and ContentScale.FillBounds stretches it to those exact
 * bounds whatever its own aspect ratio.
 */
package com.brivirio.billiard.ui.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.brivirio.billiard.R

object ComposableSingletons {
    internal object LaunchScreenKt {
        /**
         * The BoxScope receiver means callers invoke this inside a Box, where offset shifts each
         * image from its aligned position. requiredSize overrides the Box's constraints, so the
         * images keep their LaunchLayout size even in a smaller Box.
         */
        val splashContent: @Composable BoxScope.() -> Unit =
            {
                Image(
                    painter = painterResource(R.drawable.launch_logo),
                    contentDescription = stringResource(R.string.launch_logo_description),
                    modifier =
                        Modifier
                            .offset(LaunchLayout.splashLogoX, LaunchLayout.splashLogoY)
                            .requiredSize(LaunchLayout.splashLogoWidth, LaunchLayout.splashLogoHeight),
                    contentScale = ContentScale.FillBounds,
                )
                Image(
                    painter = painterResource(R.drawable.launch_title),
                    contentDescription = stringResource(R.string.launch_app_name),
                    modifier =
                        Modifier
                            .offset(LaunchLayout.splashTitleX, LaunchLayout.splashTitleY)
                            .requiredSize(LaunchLayout.splashTitleWidth, LaunchLayout.splashTitleHeight),
                    contentScale = ContentScale.FillBounds,
                )
            }
    }
}
