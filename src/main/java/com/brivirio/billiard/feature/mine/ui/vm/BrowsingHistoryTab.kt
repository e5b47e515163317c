/*
 * Two browsing history tabs: viewed items and collected items.
 */
package com.brivirio.billiard.feature.mine.ui.vm

enum class BrowsingHistoryTab {
    Viewed,
    Collected,
}
