/*
 * Bundles client configuration into one immutable value; every field has a default, so
 * ClientConfigSnapshot() builds a complete snapshot with no arguments.
 */
package com.brivirio.billiard.core.data.repository

data class ClientConfigSnapshot(
    val versionControl: VersionControlConfig = VersionControlConfig(),
    val bannerEnabled: Boolean = true,
    val loginWays: LoginWayConfig = LoginWayConfig(),
    val cdnDomain: String = "",
    val businessEmail: String = "",
    val copyrightEmail: String = "",
    val onboardingImageUrls: List<String> = emptyList(),
    val contentShareUrl: String = "",
    val invitationShareUrl: String = "",
    val battleShareUrl: String = ""
)
