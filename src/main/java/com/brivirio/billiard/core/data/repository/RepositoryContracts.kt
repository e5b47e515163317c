/*
 * Turns a version-control config and the running app's version string into update decisions: a
 * forced-update prompt, optional weak-update or now-version entries, and a boolean shortcut.
 * Versions are split into numeric parts and compared part by part, and when either side fails to
 * parse, no prompt or entry results.
 */
package com.brivirio.billiard.core.data.repository

fun VersionControlConfig.forceUpdatePromptFor(currentVersion: String): String? {
    val version = currentVersion.trim()
    if (numericVersionParts(version) == null) return null
    val compareWithMinVersion = compareNumericVersions(version, minVersion.version)
    // The minimum-version check runs first: "1.2" against a minimum of "1.2.1" compares 0 with 1
    // at the third part, giving -1 and the minimum prompt.
    if (compareWithMinVersion != null && compareWithMinVersion < 0) {
        return minVersion.promptContent
    }
    val matchesForcedVersion = forceUpdateVersions.versions.any { configuredVersion ->
        val configuredVersionText = configuredVersion.trim()
        // Matching is by exact trimmed text, so a current "1.2" does not match a configured
        // "1.2.0".
        numericVersionParts(configuredVersionText) != null && configuredVersionText == version
    }
    return forceUpdateVersions.promptContent.takeIf { matchesForcedVersion }
}

fun VersionControlConfig.requiresForceUpdate(currentVersion: String): Boolean =
    forceUpdatePromptFor(currentVersion) != null

fun VersionControlConfig.weakUpdateFor(currentVersion: String): WeakUpdateConfig? =
    weakUpdate.takeIf { compareNumericVersions(currentVersion, it.version)?.let { result -> result < 0 } == true }

fun VersionControlConfig.nowVersionFor(currentVersion: String): NowVersionConfig? =
    nowVersion.takeIf { compareNumericVersions(currentVersion, it.version)?.let { result -> result < 0 } == true }

private fun compareNumericVersions(left: String, right: String): Int? {
    val leftParts = numericVersionParts(left) ?: return null
    val rightParts = numericVersionParts(right) ?: return null
    // Missing trailing parts count as 0, so "1.2" and "1.2.0" compare equal.
    val partCount = maxOf(leftParts.size, rightParts.size)
    for (index in 0 until partCount) {
        val result = (leftParts.getOrNull(index) ?: 0L).compareTo(rightParts.getOrNull(index) ?: 0L)
        if (result != 0) return result
    }
    return 0
}

// Strips a leading "v"/"V" and any "-..." or "+..." suffix; null unless every dot-separated part is numeric.
private fun numericVersionParts(input: String): List<Long>? {
    val normalized = input.trim()
        .removePrefix("v")
        .removePrefix("V")
        .substringBefore('-')
        .substringBefore('+')
    if (normalized.isBlank()) return null
    val parts = normalized.split('.').map { part ->
        if (part.isBlank() || !part.all(Char::isDigit)) return null
        part.toLongOrNull() ?: return null
    }
    return parts
}

fun <T> emptyDateCursorPage(): DateCursorPage<T> = DateCursorPage(
    emptyList(),
    null,
    null
)
