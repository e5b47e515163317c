/*
 * Stable tag strings for locating the version indicator, update dot and license dialog in UI
 * tests.
 */
package com.brivirio.billiard.feature.mine.ui.screen

internal object AboutUsTestTags {
    const val VersionIndicator: String = "about_us_version_indicator"
    const val VersionUpdateDot: String = "about_us_version_update_dot"
    const val BusinessLicenseDialog: String = "about_us_business_license_dialog"
}
