/*
 * Holds the about page's texts, emails and license image URL, all empty by default, plus optional
 * update info.
 */
package com.brivirio.billiard.core.data.repository

data class AboutUsInfo(
    val description: String = "",
    val filingNumber: String = "",
    val copyrightEmail: String = "",
    val cooperationEmail: String = "",
    val businessLicenseImageUrl: String = "",
    val updateInfo: AppUpdateInfo? = null
)
