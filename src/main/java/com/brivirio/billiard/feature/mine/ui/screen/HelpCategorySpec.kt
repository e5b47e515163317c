/*
 * Describes one help category tile by its title, icon resource and identifier.
 */
package com.brivirio.billiard.feature.mine.ui.screen

internal data class HelpCategorySpec(
    val title: String,
    val iconRes: Int,
    val categoryId: String
)
