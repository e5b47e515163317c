/*
 * Maps a list index to the content type computed from the comment group at that index.
 */
package com.brivirio.billiard.feature.news.ui.screen

private class CommentPanelItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<CommentGroup>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
