/*
 * Maps a list index to the content type that contentType returns for the item there.
 */
package com.brivirio.billiard.feature.data.ui.screen

class SearchResultItemContentType11(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
): Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }

}
