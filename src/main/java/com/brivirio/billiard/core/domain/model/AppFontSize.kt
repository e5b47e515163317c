/*
 * Font size choices, each with a scale factor; any out-of-range ordinal, such as -1 or 3, maps to
 * MEDIUM.
 */
package com.brivirio.billiard.core.domain.model

enum class AppFontSize(val scale: Float) {
    SMALL(0.85f),
    MEDIUM(1.0f),
    LARGE(1.15f);

    companion object {
        fun fromOrdinal(ordinal: Int): AppFontSize =
            entries.getOrElse(ordinal) { MEDIUM }
    }
}
