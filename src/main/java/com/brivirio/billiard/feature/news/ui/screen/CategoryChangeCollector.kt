/*
 * Adapts a plain Int callback into a FlowCollector, forwarding each emitted page index unchanged.
 */
package com.brivirio.billiard.feature.news.ui.screen

import kotlinx.coroutines.flow.FlowCollector

internal class CategoryChangeCollector(
    private val onCategoryChanged: (Int) -> Unit,
) : FlowCollector<Int> {
    override suspend fun emit(page: Int) {
        onCategoryChanged(page)
    }
}
