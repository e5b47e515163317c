/*
 * Enumerates six search categories, with All as the first.
 */
package com.brivirio.billiard.feature.data.ui.vm

enum class SearchFilter {
    All,
    Player,
    Battle,
    Tournament,
    News,
    Video
}
