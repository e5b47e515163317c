/*
 * Holds a version name and code, defaulting to "--" and 0 when either is not supplied.
 */
package com.brivirio.billiard.feature.mine.ui.vm

data class InstalledAppVersion(
    val versionName: String = "--",
    val versionCode: Long = 0L
)
