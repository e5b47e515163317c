package com.brivirio.billiard.core.data.repository

/** 新版本更新信息。 */
data class AppUpdateInfo(
    val versionCode: Long = 0,
    val versionName: String = "",
    val releaseNotes: List<String> = emptyList(),
    val downloadUrl: String = "",
)
