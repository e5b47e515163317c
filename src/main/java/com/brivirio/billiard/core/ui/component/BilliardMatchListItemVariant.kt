/*
 * Names four layout variants for a billiard match list item.
 */
package com.brivirio.billiard.core.ui.component

enum class BilliardMatchListItemVariant {
    Compact,
    Expanded,
    Search,
    PlayerHistory
}
