/*
 * Maps a list index to the key computed from the comment group at that index.
 */
package com.brivirio.billiard.feature.news.ui.screen

private class CommentPanelItemKey(
    private val key: (Any?) -> Any,
    private val items: List<CommentGroup>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
