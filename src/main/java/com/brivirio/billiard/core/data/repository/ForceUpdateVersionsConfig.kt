/*
 * With no arguments, versions is empty and promptContent is blank.
 */
package com.brivirio.billiard.core.data.repository

data class ForceUpdateVersionsConfig(
    val versions: List<String> = emptyList(),
    val promptContent: String = ""
)
