/*
 * Resource IDs for one onboarding page: strings for the tag, title and description, plus an
 * artwork drawable.
 */
package com.brivirio.billiard.ui.screen

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

internal data class OnboardingPageSpec(
    @param:StringRes val tagRes: Int,
    @param:StringRes val titleRes: Int,
    @param:StringRes val descriptionRes: Int,
    @param:DrawableRes val artworkRes: Int,
)
