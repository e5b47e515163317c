/*
 * Renders one browsing-history row for a lazy list index, working out checkbox visibility and
 * selection from the captured edit state. A click either toggles the item's selection or opens the
 * item with its id and content type.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brivirio.billiard.feature.mine.ui.vm.BrowsingHistoryTab
import com.brivirio.billiard.feature.mine.ui.vm.BrowsingHistoryUiItem

internal class BrowsingHistoryItemContent(
    private val items: List<BrowsingHistoryUiItem>,
    private val selectedIds: Set<String>,
    private val isEditing: Boolean,
    private val selectedTab: BrowsingHistoryTab,
    private val onToggleSelection: (String) -> Unit,
    private val onOpenNews: (String, Int) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws if the index is outside items.
        val item = items[index]
        val selected = item.id in selectedIds
        // Checkboxes show only while editing on the Viewed tab; editing on any other tab shows
        // none.
        val checkboxVisible = isEditing && selectedTab == BrowsingHistoryTab.Viewed
        BrowsingHistoryNewsRow(
            item = item,
            showCheckbox = checkboxVisible,
            selected = selected,
            onClick = {
                // While editing the Viewed tab a click toggles selection instead of opening the item.
                if (isEditing && selectedTab == BrowsingHistoryTab.Viewed) {
                    onToggleSelection(item.id)
                } else {
                    onOpenNews(item.id, item.contentType)
                }
            }
        )
    }
}
